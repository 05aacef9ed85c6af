// Stand-in for the Sniffer business-health report service: reports go to android.util.Log, nothing is uploaded.
package com.meituan.android.common.sniffer;

import android.content.Context;
import android.util.Log;

public final class Sniffer {
    private static final String TAG = "Sniffer";
    private static volatile boolean debug;
    private static volatile IEnvGetter envGetter;

    private Sniffer() {
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context, IEnvGetter getter) {
        envGetter = getter;
        Log.i(TAG, "init" + (debug ? " (debug)" : ""));
    }

    /** A normal run of a business step. */
    public static void normal(String business, String module, String type) {
        Log.i(TAG, "normal " + business + "/" + module + "/" + type + user());
    }

    /** Something went wrong in a business step. */
    public static void smell(String business, String module, String type, String desc, String log) {
        Log.w(TAG, "smell " + business + "/" + module + "/" + type + ": " + desc + user() + (debug ? " " + log : ""));
    }

    private static String user() {
        IEnvGetter g = envGetter;
        return g == null ? "" : " user=" + g.getUserId() + " city=" + g.getCityId();
    }
}
