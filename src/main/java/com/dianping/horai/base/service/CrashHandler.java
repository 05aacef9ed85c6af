/*
 * Installs itself as the process-wide default uncaught-exception handler when getInstance first
 * runs, and passes every exception on to whichever handler was the default before. The single
 * instance is created under double-checked locking on a volatile field, so the install happens
 * only once.
 */
package com.dianping.horai.base.service;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
    /**
     * Captured before this object replaces it; if it was null, uncaught exceptions are not passed
     * anywhere else.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static volatile CrashHandler sCrashHandler;

    private CrashHandler(Context context) {
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashHandler getInstance(Context context) {
        // 双重锁方法
        if (sCrashHandler == null) {
            synchronized (CrashHandler.class) {
                if (sCrashHandler == null) {
                    sCrashHandler = new CrashHandler(context.getApplicationContext());
                }
            }
        }
        return sCrashHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // With no previous handler, nothing further happens here for the exception.
        if (mDefaultHandler != null) {
            //交给系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(t, e);
        }
    }
}
