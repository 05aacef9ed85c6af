/*
 * Writes monitor events as single lines to the log under the YodaMonitor tag; neither overload
 * sends anything elsewhere.
 */
package com.meituan.android.yoda.util;

import android.util.Log;

import com.google.gson.JsonObject;
import com.meituan.android.yoda.bean.YodaResult;

/** Monitor events of the verification SDK: written to the log, nothing is uploaded. */
public final class CatMonitorUtil {
    private static final String TAG = "YodaMonitor";

    private CatMonitorUtil() {
    }

    public static void monitor(String command, int code, int cost, JsonObject ext) {
        Log.i(TAG, command + " code=" + code + " cost=" + cost + " ext=" + ext);
    }

    /**
     * Besides the error code, this form prints the network code and reason together, e.g.
     * "net=404/2", and the whole result.
     */
    public static void monitor(String title, int errorCode, int netCode, int netReason, int cost, YodaResult result, String requestCode) {
        Log.i(TAG, title + " code=" + errorCode + " net=" + netCode + "/" + netReason + " cost=" + cost
                + " requestCode=" + requestCode + " result=" + result);
    }
}
