// Stand-in for the Sankuai NG device SDK's RegisterDeviceRequestBean: JSON body registering a device.
package com.sankuai.ng.component.devicesdk.bean;

public class RegisterDeviceRequestBean {
    private String unionId;
    private String os;
    private int osType;
    private String model;
    private String sn;

    public RegisterDeviceRequestBean(String unionId, String os, int osType, String model, String sn) {
        this.unionId = unionId;
        this.os = os;
        this.osType = osType;
        this.model = model;
        this.sn = sn;
    }
}
