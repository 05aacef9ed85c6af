/*
 * A single shared front end over Timber. init names the shared-preferences file that BleSpUtils
 * uses, and in debug builds it replaces all planted trees with one DebugTree. The level methods
 * pass the message and format arguments straight to Timber.
 */
package com.meituan.diancan.nbconnect.core;

import android.app.Application;

import com.meituan.diancan.nbconnect.core.util.BleSpUtils;

import timber.log.Timber;

public class NBLog {
    private static NBLog instance;

    //单例双层Double Check
    public static NBLog getInstance() {
        // The whole check runs under one lock, so only one instance exists.
        synchronized (NBLog.class) {
            if (instance == null) {
                synchronized (NBLog.class) {
                    instance = new NBLog();
                }
            }
        }
        return instance;
    }

    public void init(Application application,boolean isDebug) {
        // Runs whatever isDebug is, so BleSpUtils gets its file in release builds too; there no
        // tree is planted here, so nothing is printed unless other code plants one.
        BleSpUtils.initSharedPreferenceName(application,"core");
        if (isDebug) {
            // Uprooting first stops a repeated init from planting a second DebugTree and printing
            // every line twice.
            Timber.uprootAll();
            Timber.plant(new Timber.DebugTree());
        }
    }

    // =========================================  I ===============================================//
    public void i(String msg, Object... args) {
        // Info calls go to Timber's debug level, so i and d log at the same priority.
        Timber.d(msg, args);
    }

    public void i(Throwable t, String msg, Object... args) {
        Timber.d(t, msg, args);
    }

    // =========================================  D =================================================//
    public void d(String msg, Object... args) {
        Timber.d(msg, args);
    }

    public void d(Throwable t, String msg, Object... args) {
        Timber.d(t, msg, args);
    }

    // =========================================  W =================================================//
    public void w(String msg, Object... args) {
        Timber.w(msg, args);
    }

    public void w(Throwable t, String msg, Object... args) {
        Timber.w(t, msg, args);
    }

    // =========================================  E =================================================//
    public void e(String msg, Object... args) {
        Timber.e(msg, args);
    }
    public void e(Throwable t, String msg, Object... args) {
        Timber.e(t, msg, args);
    }

}
