// Stand-in for the Sankuai NG thread-pool library's Schedulers: executors on java.util.concurrent.
package com.sankuai.ng.common.threadpool;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class Schedulers {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static volatile ExecutorService sIo;

    private Schedulers() {
    }

    private static ThreadFactory factory(final String name) {
        return r -> {
            Thread t = new Thread(r, name + "-" + COUNT.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    /** Shared pool for blocking work (network, files); threads end after a minute idle. */
    public static Executor io() {
        if (sIo == null) {
            synchronized (Schedulers.class) {
                if (sIo == null) {
                    ThreadPoolExecutor pool = new ThreadPoolExecutor(8, 8, 60, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), factory("ng-io"));
                    pool.allowCoreThreadTimeOut(true);
                    sIo = pool;
                }
            }
        }
        return sIo;
    }

    /** The io pool, with the running task's thread named after the caller's name. */
    public static Executor io(final String name) {
        final Executor io = io();
        return command -> io.execute(() -> {
            Thread current = Thread.currentThread();
            String old = current.getName();
            current.setName(name);
            try {
                command.run();
            } finally {
                current.setName(old);
            }
        });
    }

    /** A new executor with one thread, which ends after a minute idle. */
    public static ScheduledExecutorService newThread() {
        return newSingle("ng-new-thread");
    }

    /** A new executor that runs its tasks one after another on one thread. */
    public static ScheduledExecutorService serialNewThread() {
        return newSingle("ng-serial");
    }

    public static ScheduledExecutorService serialNewThread(String name) {
        return newSingle(name);
    }

    private static ScheduledExecutorService newSingle(String name) {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, factory(name));
        executor.setKeepAliveTime(60, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
