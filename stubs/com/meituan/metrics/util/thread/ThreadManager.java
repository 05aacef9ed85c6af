// Stand-in for the Metrics SDK's ThreadManager: runs IO tasks on a small thread pool; stop ends the pool, and the
// next postIO starts a fresh one.
package com.meituan.metrics.util.thread;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();
    private ExecutorService io;

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void postIO(final Task task) {
        if (task == null) {
            return;
        }
        if (io == null || io.isShutdown()) {
            io = Executors.newFixedThreadPool(3);
        }
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.schedule();
                } catch (Throwable t) {
                    Log.e("MetricsThread", "task failed", t);
                }
            }
        });
    }

    public synchronized void stop() {
        if (io != null) {
            io.shutdownNow();
            io = null;
        }
    }
}
