/*
 * Routes image loads, synchronous loads, cancellations and preloads to a download service through
 * one lazily created shared instance. Each public entry point except preloading first checks its
 * arguments. Every entry point then refuses to act until DPImageEnvironment reports it is inited,
 * logging an error and returning false or null. NetworkImageRequest instances go to
 * DPImageDownloadService and every other request goes to LocalImageService; the URL overloads
 * first pick the request type with ImageManagerUtils.isNetworkUrl. Preloading is handed to a
 * PreloadTask that is configured and started before it is returned.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.imagemanager.utils.Log;

import java.util.ArrayList;

/**
 * 图片下载器
 *
 */
public class DPImageDownloader {

    private static final String TAG = "DPImageDownloader";

    /**
     * 图片下载器内部类
     */
    private static class DPImageDownloaderInnerClass {
        /**
         * Held in a nested class so the instance is created only when getInstance first touches
         * it, and JVM class initialisation covers concurrent first calls.
         */
        static final DPImageDownloader INSTANCE = new DPImageDownloader();
    }

    /**
     * 获取图片下载器实例
     *
     * @return 图片下载器实例
     */
    public static DPImageDownloader getInstance() {
        return DPImageDownloaderInnerClass.INSTANCE;
    }

    /**
     * 构造函数
     */
    private DPImageDownloader() {
    }

    /**
     * 获取网络图片下载服务
     *
     * @return 网络图片下载服务
     */
    private BaseImageDownloadService getNetworkImageService() {
        return DPImageDownloadService.getInstance();
    }

    /**
     * 根据请求，获取图片下载服务
     *
     * @param request 图片请求参数
     * @return 图片下载服务
     */
    private BaseImageDownloadService getImageServiceByRequest(BaseImageRequest request) {
        // The choice is by runtime type alone: a LocalImageRequest and any other non-network
        // subclass both end up at LocalImageService.
        if (request instanceof NetworkImageRequest) {
            return getNetworkImageService();
        }
        return LocalImageService.getInstance();
    }

    /**
     * 加载图片
     *
     * @param request  图片请求参数
     * @param listener 下载监听器
     * @return true: 后台准备发起请求下载  false: 参数错误或环境未初始化
     */
    public boolean loadImage(BaseImageRequest request, final ImageDownloadListener listener) {
        // Both arguments are required; true only means the request was passed to the service's
        // exec, not that the image loaded.
        if (request == null || listener == null) {
            return false;
        }
        // Checked on every call, so calls made before the environment is initialised fail fast
        // with a log instead of reaching a service.
        if (!DPImageEnvironment.getInstance().inited) {
            Log.e(TAG, "Download environment is not inited yet. "
                    + "Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return false;
        }
        getImageServiceByRequest(request).exec(request, listener);
        return true;
    }

    /**
     * 加载图片
     *
     * @param url         图片Url
     * @param contentType 内容类型
     * @param listener    下载监听器
     * @return 图片请求参数
     */
    public BaseImageRequest loadImage(String url, int contentType, final ImageDownloadListener listener) {
        if (url == null || url.length() == 0 || listener == null) {
            return null;
        }
        if (!DPImageEnvironment.getInstance().inited) {
            Log.e(TAG, "Download environment is not inited yet. "
                    + "Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return null;
        }
        BaseImageRequest request;
        // A URL that isNetworkUrl rejects is treated as a local path; both builders get the same
        // URL and content type, and only the chosen service differs.
        if (ImageManagerUtils.isNetworkUrl(url)) {
            request = new NetworkImageRequest.Builder(url).setContentType(contentType).build();
        } else {
            request = new LocalImageRequest.Builder(url).setContentType(contentType).build();
        }
        getImageServiceByRequest(request).exec(request, listener);
        // The built request is returned so the caller can later pass it, with the same listener,
        // to discard.
        return request;
    }

    /**
     * 同步加载图片
     *
     * @param url url
     * @return 下载内容
     */
    public DownloadContent loadImageSync(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        if (!DPImageEnvironment.getInstance().inited) {
            Log.e(TAG, "Download environment is not inited yet. "
                    + "Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return null;
        }
        BaseImageRequest request;
        if (ImageManagerUtils.isNetworkUrl(url)) {
            // This overload always asks for TYPE_IMAGE; callers needing GIF, video or another type
            // must build the request themselves and use the request overload.
            request = new NetworkImageRequest.Builder(url).setContentType(DownloadContent.TYPE_IMAGE).build();
        } else {
            request = new LocalImageRequest.Builder(url).setContentType(DownloadContent.TYPE_IMAGE).build();
        }
        // Runs on the calling thread and returns whatever the service's syncRequire yields, which
        // for local paths can be a failed DownloadContent rather than null.
        return getImageServiceByRequest(request).syncRequire(request);
    }

    /**
     * 同步加载图片
     *
     * @param request 图片请求参数
     */
    public DownloadContent loadImageSync(BaseImageRequest request) {
        if (request == null) {
            return null;
        }
        if (!DPImageEnvironment.getInstance().inited) {
            Log.e(TAG, "Download environment is not inited yet. "
                    + "Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return null;
        }
        return getImageServiceByRequest(request).syncRequire(request);
    }

    /**
     * 取消图片请求
     *
     * @param request 图片请求参数
     * @param listener 下载监听器
     * @return true: 后台准备停止请求下载  false: 参数错误或环境未初始化
     */
    public boolean discard(BaseImageRequest request, final ImageDownloadListener listener) {
        if (request == null || listener == null) {
            return false;
        }
        if (!DPImageEnvironment.getInstance().inited) {
            Log.e(TAG, "Download environment is not inited yet. "
                    + "Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return false;
        }
        // Cancellation goes to the same service the request was routed to on load, because the
        // choice depends only on the request's type.
        getImageServiceByRequest(request).abort(request, listener);
        return true;
    }

    /**
     * 启动预下载
     *
     * @param preloadUrls 待预抓取图片的Url列表
     * @param listener    预加载任务事件监听器
     * @param inMemCache  是否放在内存缓存中
     * @param interrupt   部分下载失败，是否停止
     * @return 预下载任务
     */
    public PreloadTask preloadImage(ArrayList<String> preloadUrls, final MultiImageDownloadListener listener, boolean inMemCache, boolean interrupt) {
        // Unlike the other entry points, the URL list and listener are not checked here; they pass
        // straight to PreloadTask.
        if (!DPImageEnvironment.getInstance().inited) {
            Log.e(TAG, "Download environment is not inited yet. "
                    + "Please init download environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return null;
        }
        PreloadTask task = new PreloadTask(preloadUrls, listener);
        task.loadToMemCache(inMemCache);
        task.interruptIfPartialFailed(interrupt);
        task.start();
        return task;
    }

    /**
     * 启动预下载
     *
     * @param preloadUrls 待预抓取图片的Url列表
     * @param listener    预加载任务事件监听器
     * @return 预下载任务
     */
    public PreloadTask preloadImage(ArrayList<String> preloadUrls, final MultiImageDownloadListener listener) {
        // Defaults: results are not kept in the memory cache, and a partial failure does not stop
        // the remaining downloads.
        return preloadImage(preloadUrls, listener, false, false);
    }
}
