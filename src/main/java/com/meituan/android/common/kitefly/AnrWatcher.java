/*
 * Detects main-thread messages that run too long by watching the main Looper's message logging.
 * The Looper prints a line starting with ">>>>> Dispatching" before each message and another line
 * after it. KiteflyPrinter posts mRunnable on a background handler for the first kind of line and
 * removes it for any other line. If a message is still running 4950 ms after it started, mRunnable
 * fires and calls the registered listener. The singleton is built lazily on the first getInstance
 * call.
 */
package com.meituan.android.common.kitefly;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Printer;

import com.sankuai.common.utils.ReflectUtils;

public class AnrWatcher {
    private static final String START = ">>>>> Dispatching";
    private OnAnrTriggeredListener onAnrTriggeredListener;
    @Nullable
    private Handler handler;
    private Runnable mRunnable;
    private static final long ANR_DELAY = 4950;

    private static class SingletonHolder {
        private static final AnrWatcher anrWatcher = new AnrWatcher();
    }

    public static AnrWatcher getInstance() {
        return SingletonHolder.anrWatcher;
    }

    /**
     * The handler is created on the kitefly_check thread once its looper is ready, so it can still
     * be null just after construction; KiteflyPrinter ignores lines until then.
     */
    private AnrWatcher() {
        try {
            HandlerThread thread = new HandlerThread("kitefly_check") {
                @Override
                protected void onLooperPrepared() {
                    handler = new Handler(getLooper());
                }
            };
            thread.start();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (onAnrTriggeredListener != null) {
                            onAnrTriggeredListener.onAnrTriggered();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
            //判断是否已经设置了mLogging，如果已经设置了，那么不要再继续设置
            Printer logging = (Printer) ReflectUtils.getValue(Looper.getMainLooper(), "mLogging");
            // When another printer is already installed, none is set here and this class never
            // triggers the listener.
            if (logging == null) {
                KiteflyPrinter kiteflyPrinter = new KiteflyPrinter();
                Looper.getMainLooper().setMessageLogging(kiteflyPrinter);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void setOnAnrTriggeredListener(final OnAnrTriggeredListener onAnrTriggeredListener) {
        this.onAnrTriggeredListener = onAnrTriggeredListener;
    }

    interface OnAnrTriggeredListener {
        void onAnrTriggered();
    }

    class KiteflyPrinter implements Printer {
        @Override
        public void println(String x) {
            if (handler == null) {
                return;
            }
            try {
                if (x.startsWith(START)) {
                    handler.postDelayed(mRunnable, ANR_DELAY);
                } else {
                    handler.removeCallbacks(mRunnable);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
