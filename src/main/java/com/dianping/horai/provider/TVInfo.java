/*
 * Plain holder that pairs an integer type with a `TVDeviceInfo` and a `TVConnectInfo`. Its fields
 * are package-private, so code in this package can also use them without the accessors.
 */
package com.dianping.horai.provider;

import com.dianping.horai.old.TVConnectInfo;

public class TVInfo {
    int type;

    TVDeviceInfo deviceInfo;

    TVConnectInfo tvConnectInfo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TVDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(TVDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public TVConnectInfo getTvConnectInfo() {
        return tvConnectInfo;
    }

    public void setTvConnectInfo(TVConnectInfo tvConnectInfo) {
        this.tvConnectInfo = tvConnectInfo;
    }
}
