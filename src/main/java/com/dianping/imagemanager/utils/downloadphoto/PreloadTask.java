package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.ImageManagerUtils;

import java.util.ArrayList;

/**
 * Loads a list of pictures one after the other through DPImageDownloader, so that later views find
 * them in the disk cache (and, if asked, the memory cache). The listener is told once at the end.
 */
public class PreloadTask implements ImageDownloadListener {

    private final ArrayList<String> urls;
    private final MultiImageDownloadListener listener;
    private final ArrayList<String> succeededUrls = new ArrayList<>();
    private final ArrayList<String> failedUrls = new ArrayList<>();
    private boolean inMemCache;
    private boolean interruptIfPartialFailed;
    private int next;

    public PreloadTask(ArrayList<String> urls, MultiImageDownloadListener listener) {
        this.urls = urls == null ? new ArrayList<String>() : new ArrayList<>(urls);
        this.listener = listener;
    }

    /** Whether the loaded bitmaps go into the memory cache too. */
    public void loadToMemCache(boolean inMemCache) {
        this.inMemCache = inMemCache;
    }

    /** Whether the first failure stops the remaining downloads. */
    public void interruptIfPartialFailed(boolean interrupt) {
        this.interruptIfPartialFailed = interrupt;
    }

    public void start() {
        loadNext();
    }

    private void loadNext() {
        while (next < urls.size()) {
            String url = urls.get(next);
            int option = inMemCache ? BaseImageRequest.DEFAULT_REQUEST_OPTION_MASK
                    : BaseImageRequest.DEFAULT_REQUEST_OPTION_MASK & ~BaseImageRequest.MASK_MEMORY_CACHE;
            BaseImageRequest request = ImageManagerUtils.isNetworkUrl(url)
                    ? new NetworkImageRequest.Builder(url).setContentType(DownloadContent.TYPE_IMAGE_DEFAULT).setRequestOption(option).build()
                    : new LocalImageRequest.Builder(url).setContentType(DownloadContent.TYPE_IMAGE_DEFAULT).setRequestOption(option).build();
            if (DPImageDownloader.getInstance().loadImage(request, this)) {
                return;
            }
            failedUrls.add(url);
            next++;
            if (interruptIfPartialFailed) {
                break;
            }
        }
        finish();
    }

    private void finish() {
        if (listener != null) {
            listener.onPreloadFinished(this, succeededUrls, failedUrls);
        }
    }

    @Override
    public void onDownloadSucceed(BaseImageRequest request, DownloadContent content) {
        succeededUrls.add(request.url());
        next++;
        loadNext();
    }

    @Override
    public void onDownloadFailed(BaseImageRequest request, DownloadContent content) {
        failedUrls.add(request.url());
        next++;
        if (interruptIfPartialFailed) {
            finish();
        } else {
            loadNext();
        }
    }
}
