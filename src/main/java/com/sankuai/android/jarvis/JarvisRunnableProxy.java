/*
 * Runs a task under a caller-chosen thread name and optional OS priority on whichever pool thread
 * picks it up, then puts that thread back as it was. run() saves the thread's name, Java priority
 * and OS priority first. Its finally block restores them after clearing any non-main Looper and
 * notifying the owning pool's callback, so this happens even if the task throws. When log
 * reporting is on, a JarvisRecorder.loopChecker future runs alongside the task and is cancelled at
 * the end.
 */
package com.sankuai.android.jarvis;

import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.Trace;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledFuture;

class JarvisRunnableProxy implements Runnable {

    private final Runnable targetRunnable;
    private final String threadName;
    /**
     * Lets the owning pool free a slot after each run; null when built by the two shorter
     * constructors.
     */
    private final JarvisThreadPoolProxy.ICallback callback;
    private final JarvisThreadPriority threadPriority;

    public JarvisRunnableProxy(Runnable runnable, String threadNameCalling) {
        this(runnable, threadNameCalling, null);
    }

    public JarvisRunnableProxy(Runnable runnable, String threadNameCalling,
                               JarvisThreadPriority priority) {
        this(runnable, threadNameCalling, null, priority);
    }

    public JarvisRunnableProxy(Runnable runnable, String threadNameCalling, JarvisThreadPoolProxy.ICallback callback, JarvisThreadPriority priority) {
        this.targetRunnable = runnable;
        this.threadName = threadNameCalling;
        this.callback = callback;
        this.threadPriority = priority;
    }

    @Override
    public void run() {
        Thread currentThread = Thread.currentThread();
        String currentThreadName = currentThread.getName();
        int priority = currentThread.getPriority();
        // The OS priority is saved apart from the Java priority because Process.setThreadPriority
        // below changes only the OS value, and both are restored separately.
        int processPriority = Process.getThreadPriority(Process.myTid());
        ScheduledFuture scheduledFuture = null;
        long begin = 0;
        // begin stays 0 unless reporting is on, so the cost below is only computed under the same
        // check.
        if (JarvisManager.getInstance().canLogReport()) {
            scheduledFuture = JarvisRecorder.loopChecker(threadName);
            begin = SystemClock.elapsedRealtime();
        }
        try {
            currentThread.setName(threadName);
            if (JarvisManager.getInstance().isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Trace.beginSection(currentThreadName + '#' + threadName);
            }
            if (threadPriority != null) {
                Process.setThreadPriority(threadPriority.getThreadPriority());
            }
            if (null != targetRunnable) {
                targetRunnable.run();
            }
            if (JarvisManager.getInstance().isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Trace.endSection();
            }
        } finally {
            if (JarvisManager.getInstance().canLogReport()) {
                long cost = SystemClock.elapsedRealtime() - begin;
                if (scheduledFuture != null) {
                    scheduledFuture.cancel(true);
                }
                // Runs over 20 000 ms, for example a cost of 25 000, are recorded with the fixed
                // code 3.
                if (cost > 20 * 1000) {
                    JarvisRecorder.recordCostAbnormal(threadName, cost, 3);
                }
            }
            // Runs before the callback so a Looper the task prepared on this worker does not stay
            // attached to it.
            restore();
            if (callback != null) {
                callback.afterExecute();
            }
            currentThread.setPriority(priority);

            Process.setThreadPriority(processPriority);
            currentThread.setName(currentThreadName);
        }
    }


    /**
     * Sets Looper's static sThreadLocal to null for the current thread through reflection, leaving
     * the main thread's Looper alone; any reflection failure is ignored so cleanup never throws.
     */
    private static void restore() {
        if (Looper.myLooper() != null && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Field threadLocals = Looper.class.getDeclaredField("sThreadLocal");
                threadLocals.setAccessible(true);
                ThreadLocal threadLocal = (ThreadLocal) threadLocals.get(null);
                threadLocal.set(null);
            } catch (Throwable t) {
            }
        }
    }
}
