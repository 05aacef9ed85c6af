/*
 * Process-wide singleton that holds client settings: a client id, a device id supplied by the
 * host, a generated fallback device id, the host app id and a fixed version string.
 */
package com.meituan.ssologin.entity;

import android.text.TextUtils;

import com.meituan.ssologin.utils.Utils;

public class AppInfo {
    public static AppInfo INSTANCE = new AppInfo();

    private AppInfo() {

    }

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    private String dxClientId = "xm-xai";

    private String deviceId = "";

    /**
     * Computed once, when INSTANCE is built during class initialization, so every read in the
     * process returns the same value.
     */
    private String defaultDeviceId = Utils.genUUID();

    /**
     * Stays -1 until setHostAppId is called.
     */
    private int hostAppId = -1;

    public String getDxClientId() {
        return dxClientId;
    }

    public void setDxClientId(String dxClientId) {
        this.dxClientId = dxClientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        // A null or empty id is ignored, so the previous value is kept; it starts as an empty
        // string.
        if (!TextUtils.isEmpty(deviceId)) {
            this.deviceId = deviceId;
        }
    }

    public String getDefaultDeviceId() {
        return defaultDeviceId;
    }

    public void setHostAppId(int appId) {
        hostAppId = appId;
    }

    public int getHostAppId() {
        return hostAppId;
    }

    public String getVersion() {
        return "Android 2.8.0.2";
    }
}
