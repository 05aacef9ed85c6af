// Stand-in for the JS bridge's image download command: only its answer types, which the image downloader fills in.
package com.meituan.android.mtnb.media;

public class ImageDownloadCommand {
    /** Told the outcome of one image download. */
    public interface ImageDownloadNotifier {
        void notify(ImageDownloadResponse response);
    }

    /** Status 0 is success; data holds the image (a local id or a data: URL). */
    public static class ImageDownloadResponse {
        private int status;
        private String message;
        private ImageDownloadResponseData data;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public ImageDownloadResponseData getData() {
            return data;
        }

        public void setData(ImageDownloadResponseData data) {
            this.data = data;
        }
    }

    public static class ImageDownloadResponseData {
        public String imageData;
    }
}
