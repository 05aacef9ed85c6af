// Stand-in for the Sankuai NG device SDK's RegisterAppRequestBean: JSON body binding a device's app to a shop.
package com.sankuai.ng.component.devicesdk.bean;

public class RegisterAppRequestBean {
    private int deviceId;
    private int appCode;
    private String brand;
    private String channel;
    private boolean force;
    private String ip;
    private boolean masterPos;

    public RegisterAppRequestBean(int deviceId, int appCode, String brand, String channel, boolean force, String ip,
            boolean masterPos) {
        this.deviceId = deviceId;
        this.appCode = appCode;
        this.brand = brand;
        this.channel = channel;
        this.force = force;
        this.ip = ip;
        this.masterPos = masterPos;
    }
}
