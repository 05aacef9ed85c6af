package com.sankuai.android.jarvis;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the one real thread pool that every Jarvis pool hands its tasks to. Reporting and tracing
 * are off (no report service here), debug tracing too.
 */
class JarvisManager {
    private static final JarvisManager INSTANCE = new JarvisManager();

    private final ThreadPoolExecutor realThreadPoolExecutor;

    private JarvisManager() {
        final AtomicInteger count = new AtomicInteger();
        realThreadPoolExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "jarvis-" + count.incrementAndGet());
            }
        });
    }

    static JarvisManager getInstance() {
        return INSTANCE;
    }

    ThreadPoolExecutor getRealThreadPoolExecutor() {
        return realThreadPoolExecutor;
    }

    boolean canLogReport() {
        return false;
    }

    boolean canTraceReporter() {
        return false;
    }

    boolean isDebug() {
        return false;
    }
}
