// Stand-in for metricx's network-type helper: names the active network from ConnectivityManager.
package com.meituan.android.common.metricx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetWorkUtils {
    private NetWorkUtils() {
    }

    private static String type(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return "none";
            if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) return "mobile";
            return "other";
        } catch (SecurityException e) {
            return "unknown";
        }
    }

    public static String getNetWorkTypeForBabel(Context context) {
        return type(context);
    }

    public static String getNetWorkTypeForCrashAndSniffer(Context context) {
        return type(context);
    }
}
