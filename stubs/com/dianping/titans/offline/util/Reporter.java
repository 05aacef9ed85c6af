// Stand-in for the Titans web-container library (com.dianping.titans.offline.util): web logs go to android.util.Log; nothing is reported.
package com.dianping.titans.offline.util;

public class Reporter {
    private static final Reporter INSTANCE = new Reporter();

    public static Reporter getInstance() {
        return INSTANCE;
    }

    public void webLog(String category, String msg) {
        android.util.Log.i("Titans/" + category, String.valueOf(msg));
    }
}
