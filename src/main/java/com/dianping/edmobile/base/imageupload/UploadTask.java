/*
 * Describes one upload: the file path, listener, optional compressor and a caller tag.
 * UploadClient replaces the path with the compressor's output before sending, so after preparation
 * getPath returns the file actually sent.
 */
package com.dianping.edmobile.base.imageupload;

public class UploadTask {
    private String path;
    private UploadListener uploadListener;
    private CompressImage compressImage;
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public CompressImage getCompressImage() {
        return compressImage;
    }

    public void setCompressImage(CompressImage compressImage) {
        this.compressImage = compressImage;
    }

    public UploadTask(String path, UploadListener uploadListener) {
        super();
        this.path = path;
        this.uploadListener = uploadListener;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public UploadListener getUploadListener() {
        return uploadListener;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Returns the path to upload; BaseImageCompress returns the input path when compression fails.
     */
    public interface CompressImage {
        String compressImage(String path);
    }
}
