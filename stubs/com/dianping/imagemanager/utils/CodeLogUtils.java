// Stand-in for the Dianping image library (com.dianping.imagemanager.utils): its code log, to android.util.Log; nothing is uploaded.
package com.dianping.imagemanager.utils;

public class CodeLogUtils {
    public static void e(Class<?> clazz, String msg) {
        android.util.Log.e("CodeLog/" + clazz.getSimpleName(), String.valueOf(msg));
    }
}
