package com.dianping.horai.base.utils;

import android.os.Looper;
import android.os.MessageQueue;

/**
 * Runs work once the main thread has nothing else to do, so that start-up screens draw first.
 */
public final class IdleHandler {

    private IdleHandler() {
    }

    public static void handle(final Runnable runnable) {
        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                runnable.run();
                return false;
            }
        });
    }
}
