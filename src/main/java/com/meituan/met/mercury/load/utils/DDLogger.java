/*
 * Prints a `DDLog` at debug level; a null entry prints "null".
 */
package com.meituan.met.mercury.load.utils;

import android.util.Log;

/** The loader's log. */
public class DDLogger {
    private static final String TAG = "DDLoader";

    public static void d(DDLog log) {
        Log.d(TAG, String.valueOf(log));
    }
}
