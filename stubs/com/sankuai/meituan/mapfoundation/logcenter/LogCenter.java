// Stand-in for the map foundation's LogCenter log-upload service: writes to android.util.Log, sends nothing.
package com.sankuai.meituan.mapfoundation.logcenter;

import android.util.Log;

public final class LogCenter {
    private static final String TAG = "MapLogCenter";

    private LogCenter() {
    }

    /** @param priority an android.util.Log priority, such as Log.INFO */
    public static void log(int priority, String message) {
        Log.println(priority >= Log.VERBOSE && priority <= Log.ASSERT ? priority : Log.INFO, TAG,
                String.valueOf(message));
    }

    public static void recordLog(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
