// Stand-in for the Dianping ANR catcher (com.dianping.anr): a watchdog that reports the main thread's stack when it stops answering.
package com.dianping.anr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dianping.core.Reporter;

public class AnrCatchManager {
    private static final long TIMEOUT_MS = 5000;

    private volatile Reporter reporter;
    private volatile String packageName;
    private volatile Thread watchdog;
    private volatile boolean paused;

    public void register(Context context, String packageName, Reporter reporter) {
        this.packageName = packageName;
        this.reporter = reporter;
    }

    /** Every 5 s the main thread is asked to answer; if it has not within the next 5 s, its stack is reported once. */
    public synchronized void startAnrCatch() {
        if (watchdog != null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        watchdog = new Thread(() -> {
            boolean reported = false;
            while (!Thread.currentThread().isInterrupted()) {
                final java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
                main.post(() -> answered.set(true));
                try {
                    Thread.sleep(TIMEOUT_MS);
                } catch (InterruptedException e) {
                    return;
                }
                if (paused) {
                    continue;
                }
                if (!answered.get() && !reported) {
                    reported = true;
                    Thread mainThread = Looper.getMainLooper().getThread();
                    StringBuilder sb = new StringBuilder("ANR in ").append(packageName).append('\n');
                    for (StackTraceElement element : mainThread.getStackTrace()) {
                        sb.append("\tat ").append(element).append('\n');
                    }
                    Reporter current = reporter;
                    if (current != null) {
                        current.report(mainThread, sb.toString());
                    }
                } else if (answered.get()) {
                    reported = false;
                }
            }
        }, "anr-watchdog");
        watchdog.setDaemon(true);
        watchdog.start();
    }

    /** While paused (app in the background) nothing is reported. */
    public void pauseAnrCatch() {
        paused = true;
    }

    public void resumeAnrCatch() {
        paused = false;
    }
}
