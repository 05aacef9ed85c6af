// Stand-in for Yoda's log tracker: lines go to android.util.Log, nothing is uploaded.
package com.meituan.android.yoda.monitor.log;

import android.util.Log;

public final class LogTracker {
    private LogTracker() {
    }

    public static void trace(String tag, String message, boolean upload) {
        Log.d(tag == null ? "Yoda" : tag, String.valueOf(message));
    }
}
