// Stand-in for the KNB web container's KNBRuntime: background executors for the container's work.
package com.sankuai.meituan.android.knb;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class KNBRuntime {
    private static final KNBRuntime RUNTIME = new KNBRuntime();

    private final ScheduledExecutorService ioThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "knb-io");
        t.setDaemon(true);
        return t;
    });
    private final ExecutorService threadPool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "knb-pool");
        t.setDaemon(true);
        return t;
    });

    private KNBRuntime() {
    }

    public static KNBRuntime getRuntime() {
        return RUNTIME;
    }

    /** Runs the task on the single IO thread; false when it could not be queued. */
    public boolean executeOnIOThread(Runnable task) {
        try {
            ioThread.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }

    public boolean executeOnIOThread(Runnable task, long delayMillis) {
        try {
            ioThread.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }

    public boolean executeOnThreadPool(Runnable task) {
        try {
            threadPool.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }
}
