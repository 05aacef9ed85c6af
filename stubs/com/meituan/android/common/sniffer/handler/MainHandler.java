// Stand-in for the Sniffer SDK's main-thread handler.
package com.meituan.android.common.sniffer.handler;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {
    private static final MainHandler INSTANCE = new MainHandler();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainHandler() {
    }

    public static MainHandler instance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        if (runnable != null) {
            handler.post(runnable);
        }
    }

    public void post(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    public void remove(Runnable runnable) {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
