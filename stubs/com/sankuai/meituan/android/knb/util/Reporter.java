// Stand-in for the KNB web container's Reporter: metrics go to android.util.Log and are sent nowhere.
package com.sankuai.meituan.android.knb.util;

import android.util.Log;

import java.util.Map;

public final class Reporter {
    private static final String TAG = "KNBReporter";

    private Reporter() {
    }

    public static void report(String key, Map<String, Object> tags, long value) {
        Log.d(TAG, key + " " + tags + " " + value);
    }

    public static void reportTiming(String key, long millis) {
        Log.d(TAG, key + " " + millis + "ms");
    }
}
