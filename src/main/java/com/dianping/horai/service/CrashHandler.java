/*
 * Installs a process-wide uncaught-exception handler that saves queue data and then hands over to
 * the previously installed handler. The first getInstance call builds the singleton, whose
 * constructor saves the old default handler and replaces it. Later calls return the same object.
 */
package com.dianping.horai.service;

import android.content.Context;

import com.dianping.horai.dataservice.QueueDataService;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static volatile CrashHandler sCrashHandler;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler(Context context) {
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashHandler getInstance(Context context) {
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
        // Queue data is updated first. If no handler was installed before, the exception stops
        // here.
        QueueDataService.getInstance().updateAllInQueueList();

        if (this.mDefaultHandler != null) {
            this.mDefaultHandler.uncaughtException(t, e);
        }
    }
}
