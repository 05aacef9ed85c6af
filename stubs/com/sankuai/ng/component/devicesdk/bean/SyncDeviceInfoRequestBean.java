// Stand-in for the Sankuai NG device SDK's SyncDeviceInfoRequestBean: JSON body reporting the device's app info.
package com.sankuai.ng.component.devicesdk.bean;

public class SyncDeviceInfoRequestBean {
    private String unionId;
    private int deviceId;
    private int appCode;
    private String os;
    private String ip;
    private boolean masterPos;

    public SyncDeviceInfoRequestBean(String unionId, int deviceId, int appCode, String os, String ip,
            boolean masterPos) {
        this.unionId = unionId;
        this.deviceId = deviceId;
        this.appCode = appCode;
        this.os = os;
        this.ip = ip;
        this.masterPos = masterPos;
    }
}
