/*
 * Writes through `android.util.Log` under one fixed tag: messages at debug level, throwables at
 * warning level.
 */
package com.meituan.mars.android.libmain.utils;

import android.util.Log;

/** The locator's log. */
public class LogUtils {
    private static final String TAG = "MarsLocate";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, "locate error", throwable);
    }

    public static void log(Class<?> from, Throwable throwable) {
        // A null class just drops the name prefix.
        Log.w(TAG, (from == null ? "" : from.getSimpleName() + ": ") + "locate error", throwable);
    }
}
