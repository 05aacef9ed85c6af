// Stand-in for the Dianping monitor library (com.dianping.monitor): its own log, to android.util.Log.
package com.dianping.monitor;

public class BLog {
    public static void info(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }
}
