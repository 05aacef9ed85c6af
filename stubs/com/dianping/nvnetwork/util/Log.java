// Stand-in for the Dianping network library (com.dianping.nvnetwork.util): its log, to android.util.Log.
package com.dianping.nvnetwork.util;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
