/*
 * Holds a process-wide application context, set once through init, and uses it to ask the
 * connectivity service whether an active network is available. It also offers network type
 * constants and a millisecond timestamp from the monotonic clock.
 */
package com.meituan.mquic.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetMonitorUtil {

    private static final String TAG = "NetMonitor";

    public static final int NETWORK_TYPE_UNKNOWN = 0;

    public static final int NETWORK_TYPE_WIFI = 1;

    public static final int NETWORK_TYPE_2G = 2;

    public static final int NETWORK_TYPE_3G = 3;

    public static final int NETWORK_TYPE_4G = 4;

    public static final int NETWORK_TYPE_5G = 5;

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * Only the first call stores anything; later calls are ignored.
     */
    public static void init(Context context) {
        if (NetMonitorUtil.context == null) {
            NetMonitorUtil.context = context.getApplicationContext();
        }
    }

    /**
     * Without a prior init, or on any lookup error, the exception is logged and false is returned,
     * as it is when there is no active network.
     */
    public static boolean isNetworkConnected() {
        try {
            NetworkInfo info = connectivityManager(context).getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        } catch (Exception e) {
            NetMonitorLog.log(TAG, e);
        }
        return false;
    }

    private static ConnectivityManager connectivityManager(Context context) {
        try {
            return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            NetMonitorLog.log(TAG, e);
            return null;
        }
    }

    public static long timestamp() {
        return System.nanoTime() / 1000000;
    }
}
