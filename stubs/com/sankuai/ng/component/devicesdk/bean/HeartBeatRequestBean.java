// Stand-in for the Sankuai NG device SDK's HeartBeatRequestBean: JSON body of a heartbeat.
package com.sankuai.ng.component.devicesdk.bean;

public class HeartBeatRequestBean {
    private int deviceId;
    private int appCode;

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }
}
