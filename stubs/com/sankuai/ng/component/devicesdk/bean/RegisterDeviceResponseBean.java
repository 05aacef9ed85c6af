// Stand-in for the Sankuai NG device SDK's RegisterDeviceResponseBean: the device id the server assigned.
package com.sankuai.ng.component.devicesdk.bean;

public class RegisterDeviceResponseBean {
    private int deviceId;

    public int getDeviceId() {
        return deviceId;
    }
}
