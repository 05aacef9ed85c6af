package com.dianping.edmobile.base.utils.log;

import android.util.Log;

/**
 * Short log calls for the base app; lines without a tag go under "KLog".
 */
public class KLog {
    private static final String DEFAULT_TAG = "KLog";

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String message) {
        d(DEFAULT_TAG, message);
    }

    public static void w(String message) {
        Log.w(DEFAULT_TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(DEFAULT_TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
