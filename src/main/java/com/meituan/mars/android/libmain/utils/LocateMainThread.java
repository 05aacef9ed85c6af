/*
 * Runs posted work on one shared background looper thread held as a lazily created singleton. Its
 * HandlerThread reports any Throwable that escapes the message loop and then re-enters the loop,
 * so a failing task does not end the thread. Callers post through post, postDelay or the exposed
 * Handler; destroy quits the thread and clears the instance, so the next getInstance starts a new
 * thread.
 */
package com.meituan.mars.android.libmain.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class LocateMainThread {

    private HandlerThread locateThread;
    private Handler mHandler;
    /**
     * Volatile so the unlocked check in getInstance sees a fully built instance.
     */
    private static volatile LocateMainThread instance;

    public static LocateMainThread getInstance() {
        if (instance == null) {
            synchronized (LocateMainThread.class) {
                if (instance == null) {
                    instance = new LocateMainThread();
                }
            }
        }
        return instance;
    }

    private LocateMainThread() {
        locateThread = new safetyHandlerThread("locateThread");
        locateThread.start();

        // getLooper waits until the started thread has prepared its looper, so the handler is
        // bound before construction ends.
        mHandler = new Handler(locateThread.getLooper());
    }

    private static class safetyHandlerThread extends HandlerThread {

        public safetyHandlerThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            try {
                super.run();//执行loop()
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);

                CrashReporter.report(e);

                restoreLoop();
            }
        }

        // 消息循环异常退出后重新进入loop
        private void restoreLoop() {
            while (true) {
                try {
                    Looper.loop();
                } catch (Throwable e) {
                    CrashReporter.report(e);

                    LogUtils.log(getClass(), e);
                }
            }
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Looper getLooper() {
        return mHandler.getLooper();
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void postDelay(Runnable runnable, long delay) {
        mHandler.postDelayed(runnable, delay);
    }

    public static void destroy() {
        synchronized (LocateMainThread.class) {
            if (instance != null && instance.locateThread != null) {
                instance.locateThread.quit();
            }
            instance = null;
        }
    }
}
