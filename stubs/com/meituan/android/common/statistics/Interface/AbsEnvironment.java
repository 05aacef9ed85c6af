// Stand-in for the statistics SDK's environment: the app overrides these to describe itself.
package com.meituan.android.common.statistics.Interface;

public abstract class AbsEnvironment {
    public String getCh() {
        return "";
    }

    public String getAPP() {
        return "";
    }

    public String getUUID() {
        return "";
    }

    public String getLat() {
        return "";
    }

    public String getLch() {
        return "";
    }

    public String getLng() {
        return "";
    }
}
