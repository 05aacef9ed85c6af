/*
 * Thin wrapper over android.util.Log. Every method forwards only while the static LOG_DEBUG flag
 * is true, so logging is off by default and can be turned on at runtime by setting the flag.
 */
package com.meituan.epassport.base.utils;

import android.util.Log;

public class EpassportPrint {
    /**
     * Public and not volatile, so a change made on one thread may not be seen at once by other
     * threads.
     */
    public static boolean LOG_DEBUG = false;


    public static void v( String tag, String msg) {
        if (LOG_DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void i( String tag, String msg) {
        if (LOG_DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void d( String tag, String msg) {
        if (LOG_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void w( String tag, String msg) {
        if (LOG_DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (LOG_DEBUG) {
            Log.w(tag, msg, throwable);
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (LOG_DEBUG) {
            Log.e(tag, msg, throwable);
        }
    }

}
