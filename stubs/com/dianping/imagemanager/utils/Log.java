// Stand-in for the Dianping image library (com.dianping.imagemanager.utils): its log, to android.util.Log.
package com.dianping.imagemanager.utils;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
