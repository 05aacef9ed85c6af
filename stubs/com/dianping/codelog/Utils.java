// Stand-in for the Dianping code-log library (com.dianping.codelog): its own internal log, to android.util.Log.
package com.dianping.codelog;

public class Utils {
    public static class LogLog {
        public static void i(String tag, String msg) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }
}
