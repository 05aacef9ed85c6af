/*
 * Mutable process-wide holder for the auth host, scheme, environment type and line name. The
 * default host matches the last entry of EnvInfoHelper.hostArr, with https.
 */
package com.meituan.epassport.base.network;

import android.text.TextUtils;

public enum EPassportEnv {
    INSTANCE;

    private String mHost = "auth.example";
    private String mScheme = "https";
    private int envType = 4;
    private String swLineName;

    public String getHost() {
        return mHost;
    }

    public void setHost(String mHost) {
        this.mHost = mHost;
    }

    public String getScheme() {
        return mScheme;
    }

    public void setScheme(String mScheme) {
        this.mScheme = mScheme;
    }

    /**
     * True for an empty or null host, or for plain http; for example, scheme http with any host
     * gives true.
     */
    public boolean isBeta() {
        return TextUtils.isEmpty(mHost) || TextUtils.equals(mScheme, "http");
    }

    public String getSwLineName() {
        return swLineName;
    }

    public void setSwLineName(String swLineName) {
        this.swLineName = swLineName;
    }

    public int getEnvType() {
        return envType;
    }

    public void setEnvType(int envType) {
        this.envType = envType;
    }
}
