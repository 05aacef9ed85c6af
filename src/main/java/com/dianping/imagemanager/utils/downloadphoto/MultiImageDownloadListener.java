package com.dianping.imagemanager.utils.downloadphoto;

import java.util.ArrayList;

/**
 * Told on the main thread when a PreloadTask has tried its images.
 */
public interface MultiImageDownloadListener {
    /** failedUrls holds the urls that failed; urls not tried after an interrupt are in neither list. */
    void onPreloadFinished(PreloadTask task, ArrayList<String> succeededUrls, ArrayList<String> failedUrls);
}
