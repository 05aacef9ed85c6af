// Stand-in for the Logan local-log library (com.dianping.networklog): lines go to android.util.Log; an upload
// request (s) only logs what it would have sent. Nothing is written to a log file or uploaded.
package com.dianping.networklog;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Logan {
    private static final String TAG = "Logan";

    public static void init(Context context, int appId) {
        Log.i(TAG, "init app " + appId);
    }

    public static void w(String log, int type) {
        Log.i(TAG + "/" + type, String.valueOf(log));
    }

    public static void w(String log, int type, String[] tags) {
        Log.i(TAG + "/" + type, Arrays.toString(tags) + " " + log);
    }

    public static void appenderFlush() {
    }

    /** Upload of the given days' logs: not sent. */
    public static void s(String[] dates, String uploadId) {
        Log.i(TAG, "upload not sent: " + Arrays.toString(dates) + " id " + uploadId);
    }

    /** Upload of the given days' logs for a user: not sent. */
    public static void s(String[] dates, String uploadId, String userId) {
        Log.i(TAG, "upload not sent: " + Arrays.toString(dates) + " id " + uploadId + " user " + userId);
    }
}
