/*
 * Classifies the active connection into a small int code: no network, wifi or ethernet, 2G, 3G or
 * 4G mobile, or unknown.
 */
package com.sankuai.ng.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionUtils {
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_WIFI = 0;
    /**
     * Sits between WIFI and 2G, so the codes are not ordered by speed; callers should compare
     * against the constants.
     */
    public static final int NETWORK_UNKNOWN = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;

    /**
     * -1 no network, 0 wifi (or ethernet), 2/3/4 mobile 2G/3G/4G, 1 any other mobile network.
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        // A null context counts as no network rather than throwing.
        if (context == null) {
            return NETWORK_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Connected means the link can carry data; a network that is only connecting is reported
        // as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Ethernet is grouped with wifi, so both return 0.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NETWORK_WIFI;
        }
        // Any non-mobile type other than wifi or ethernet, e.g. bluetooth or VPN, returns 1.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_UNKNOWN;
        }
        // Maps the mobile radio subtype; for example NETWORK_TYPE_LTE returns 4, and HSPAP returns
        // 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            // Subtypes not listed, including newer radios, fall back to 1.
            default:
                return NETWORK_UNKNOWN;
        }
    }
}
