package com.meituan.met.mercury.load.report;

import android.util.Log;

import java.util.Map;

/**
 * Babel metrics reporter of the resource loader. Babel upload is not part of this build: each
 * report is written to the log and nothing is sent.
 */
public class BabelReporter {
    private static final String TAG = "BabelReporter";
    private static final BabelReporter INSTANCE = new BabelReporter();

    public static BabelReporter getInstance() {
        return INSTANCE;
    }

    public void sendReport(String business, String resourceName, String resourceVersion, String key, Float value, Map<String, String> extraTagMap) {
        Log.d(TAG, key + "=" + value + " business=" + business + " resource=" + resourceName + "@" + resourceVersion + " tags=" + extraTagMap);
    }
}
