// Stand-in for the Babel log-report service: entries go to android.util.Log, nothing is uploaded.
package com.meituan.android.common.babel;

import android.util.Log;

import java.util.Map;

public final class Babel {
    private static final String TAG = "Babel";

    private Babel() {
    }

    public static void log(Object log) {
        Log.i(TAG, "log " + log);
    }

    public static void logRT(Object log) {
        Log.i(TAG, "logRT " + log);
    }

    public static void logUrgent(Object log) {
        Log.i(TAG, "logUrgent " + log);
    }

    public static void log(String type, String value, Map<String, Object> tags) {
        Log.i(TAG, "log " + type + " " + value + " " + tags);
    }

    public static void logRT(String type, String value, Map<String, Object> tags) {
        Log.i(TAG, "logRT " + type + " " + value + " " + tags);
    }
}
