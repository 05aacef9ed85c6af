/*
 * Sends image download progress to per-url listeners through one process-wide dispatcher. The
 * static helpers register and remove listeners by url. The dispatcher returned by getInstance
 * takes each update, finds that url's listener and passes the call on. It drops the registration
 * once an update reports done. All map access is synchronized on the dispatcher.
 */
package com.squareup.picasso;

import java.util.WeakHashMap;

public class Progress {
    public interface ProgressListener {
        void update(String url, long bytesRead, long contentLength, boolean done);
    }

    // 获取网络图片加载进度工具类实例
    public static ProgressListener getInstance() {
        return InstanceHolder.instance;
    }

    static void addProgressListener(String url, ProgressListener progressListener) {
        InstanceHolder.instance.addProgressListener(url, progressListener);
    }

    static void removeProgressListener(String url) {
        InstanceHolder.instance.removeProgressListener(url);
    }

    // 静态内部类实现单例
    private static class InstanceHolder {
        /**
         * The holder class is initialized on first access, so the JVM's class-initialization
         * locking creates the dispatcher lazily and exactly once.
         */
        private static ImageProgressListener instance = new ImageProgressListener();
    }

    private static final class ImageProgressListener implements ProgressListener {
        // 弱引用map，用于存放需要监听进度的url和与之对应的ProgressListener实例
        private WeakHashMap<String, ProgressListener> progressListenerMap = new WeakHashMap<>();

        // 将进度转发给url对应的ProgressListener
        @Override
        public void update(String url, long bytesRead, long contentLength, boolean done) {
            final ProgressListener uiProgressListener;

            // 获取ProgressListener实例
            synchronized (this) {
                uiProgressListener = progressListenerMap.get(url);
            }

            // 无效直接返回
            if (uiProgressListener == null) {
                return;
            }

            // 有效则回调进度
            uiProgressListener.update(url, bytesRead, contentLength, done);

            // 如果已经完成了，就将url和它对应的ProgressListener从map中删除
            if (done) {
                removeProgressListener(url);
            }
        }

        private synchronized void addProgressListener(String url, ProgressListener progressListener) {
            // Keys are held weakly, so a mapping can disappear once nothing else strongly
            // references that url String.
            progressListenerMap.put(url, progressListener);
        }

        private synchronized void removeProgressListener(String url) {
            progressListenerMap.remove(url);
        }
    }
}
