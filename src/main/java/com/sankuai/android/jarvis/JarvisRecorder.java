/*
 * Writes thread-pool warnings to the Android log under one tag. The record methods log at once.
 * loopChecker and startParallelChecker schedule warnings on one shared scheduler thread and return
 * the future, which is the only handle for cancelling them.
 */
package com.sankuai.android.jarvis;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Thread-pool health notes (long queues, long tasks); written to the log, sent nowhere.
 */
class JarvisRecorder {
    private static final String TAG = "Jarvis";
    /**
     * One scheduler thread runs every timed warning in turn, so the warnings never run
     * concurrently.
     */
    private static final ScheduledExecutorService CHECKER = Executors.newSingleThreadScheduledExecutor();

    static void recordQueueAbnormal(String poolName, int queueSize) {
        Log.w(TAG, "queue of " + poolName + " holds " + queueSize + " tasks");
    }

    static void recordInstantAbnormal(String poolName, int taskCount) {
        Log.w(TAG, poolName + " took " + taskCount + " tasks within 5 s");
    }

    static void recordCostAbnormal(String threadName, long cost, int type) {
        Log.w(TAG, threadName + " ran " + cost + " ms (type " + type + ")");
    }

    /**
     * Notes a task that is still running after 20 s.
     */
    static ScheduledFuture<?> loopChecker(final String threadName) {
        // Fires once, 20 s after scheduling, unless the returned future is cancelled first.
        return CHECKER.schedule(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, threadName + " still running after 20 s");
            }
        }, 20, TimeUnit.SECONDS);
    }

    static ScheduledFuture<?> startParallelChecker() {
        // First fires after 10 s, then every 10 s until the future is cancelled; the task only
        // logs and does not inspect any pool.
        return CHECKER.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "parallel pool has queued tasks");
            }
        }, 10, 10, TimeUnit.SECONDS);
    }
}
