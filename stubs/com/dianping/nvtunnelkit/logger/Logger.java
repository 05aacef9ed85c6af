// Stand-in for the Dianping tunnel kit (com.dianping.nvtunnelkit.logger): its log, to android.util.Log.
package com.dianping.nvtunnelkit.logger;

public class Logger {
    public static void shark(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void shark(String tag, Throwable t) {
        android.util.Log.w(tag, t);
    }
}
