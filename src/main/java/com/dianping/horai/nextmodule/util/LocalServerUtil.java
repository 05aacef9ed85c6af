/*
 * Stores a local server IP in app preferences under one fixed key, reads it back, and checks
 * whether Wi-Fi is connected, all through the application context from CommonUtilsKt.app().
 */
package com.dianping.horai.nextmodule.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.PreferencesUtils;

public class LocalServerUtil {

    private static final String TAG = "LocalServerUtil";

    private static final String SP_KEY_LOCAL_SERVER_IP = "SP_KEY_LOCAL_SERVER_IP";

    public static void saveLocalServerIP(String localServerIp) {
        PreferencesUtils.putString(CommonUtilsKt.app(), SP_KEY_LOCAL_SERVER_IP, localServerIp);

        Log.e(TAG, String.format("save new local server ip: %s", localServerIp));
    }

    public static String getLocalServerIP() {
        // Returns an empty string when no IP has been saved yet.
        return PreferencesUtils.getString(CommonUtilsKt.app(), SP_KEY_LOCAL_SERVER_IP, "");
    }

    /**
     * True only when the connectivity service exists and reports a Wi-Fi network that is
     * connected; other network types are not considered.
     */
    public static boolean checkWifiStatus() {
        ConnectivityManager connManager = (ConnectivityManager) CommonUtilsKt.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return mWifi != null && mWifi.isConnected();
        } else {
            return false;
        }
    }
}
