package com.dianping.edmobile.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

/** Runs work once the main thread has nothing else to do. */
public class IdleHandlerUtil {

    /** The runnable runs once, on the main thread, at its next idle moment. */
    public static void addIdleHandler(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        final MessageQueue.IdleHandler idleHandler = () -> {
            runnable.run();
            return false;
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Looper.myQueue().addIdleHandler(idleHandler);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Looper.myQueue().addIdleHandler(idleHandler));
        }
    }
}
