// Stand-in for the Dianping util library (com.dianping.util): log lines at or above LEVEL go to android.util.Log.
package com.dianping.util;

public class Log {
    private static final String TAG = "dianping";

    /** Lowest android.util.Log priority that is written; Integer.MAX_VALUE writes nothing. */
    public static int LEVEL = Integer.MAX_VALUE;

    private static void write(int priority, String tag, String msg) {
        if (priority >= LEVEL) {
            android.util.Log.println(priority, tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        write(android.util.Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        write(android.util.Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(android.util.Log.INFO, tag, msg);
    }

    public static void e(String msg) {
        write(android.util.Log.ERROR, TAG, msg);
    }

    public static void e(String tag, String msg) {
        write(android.util.Log.ERROR, tag, msg);
    }
}
