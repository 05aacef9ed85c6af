/*
 * Holds the Android permission names for Wi-Fi state access and internet access as string
 * constants.
 */
package com.dianping.horai;

public final  class Manifest {
    public static final class permission {
        public static final String ACCESS_WIFI_STATE = "android.permission.ACCESS_WIFI_STATE";
        public static final String INTERNET = "android.permission.INTERNET";
    }
}
