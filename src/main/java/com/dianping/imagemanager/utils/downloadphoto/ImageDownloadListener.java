package com.dianping.imagemanager.utils.downloadphoto;

/**
 * Told on the main thread how one image request of DPImageDownloader ended.
 */
public interface ImageDownloadListener {
    void onDownloadSucceed(BaseImageRequest request, DownloadContent content);

    /** content carries the error code and, where known, the path that was asked for. */
    void onDownloadFailed(BaseImageRequest request, DownloadContent content);
}
