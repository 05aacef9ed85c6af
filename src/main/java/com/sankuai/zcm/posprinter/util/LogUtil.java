/*
 * Wraps android.util.Log so that debug, info, warning and error messages are written only while
 * the static LOG_ON switch is true.
 */
package com.sankuai.zcm.posprinter.util;

import android.util.Log;

/**
 * Log工具类
 */
public class LogUtil {

    /**
     * A static boolean defaults to false, so nothing is logged until this is set.
     */
    public static boolean LOG_ON;

    public static void d(String tag, String msg) {
        if (LOG_ON) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ON) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG_ON) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_ON) {
            Log.e(tag, msg);
        }
    }

}
