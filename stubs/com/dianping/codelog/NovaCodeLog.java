// Stand-in for the Dianping code-log library (com.dianping.codelog): code-log lines go to android.util.Log; nothing is uploaded.
package com.dianping.codelog;

import android.content.Context;
import android.util.Log;

public class NovaCodeLog {
    private static volatile IExtraLogInfo extraLogInfo;

    public static void init(Context context, IExtraLogInfo info) {
        extraLogInfo = info;
        Log.i("NovaCodeLog", "init");
    }

    private static String tag(Class<?> clazz) {
        return "CodeLog/" + (clazz == null ? "?" : clazz.getSimpleName());
    }

    public static void i(Class<?> clazz, String msg) {
        Log.i(tag(clazz), String.valueOf(msg));
    }

    public static void i(Class<?> clazz, String category, String msg) {
        Log.i(tag(clazz), category + ": " + msg);
    }

    public static void e(Class<?> clazz, String msg) {
        Log.e(tag(clazz), String.valueOf(msg));
    }

    public static void e(Class<?> clazz, String category, String msg) {
        Log.e(tag(clazz), category + ": " + msg);
    }
}
