/*
 * Serializable device and shop identity record. isValid treats it as usable only when poiId is
 * non-zero and merchantNo is non-empty.
 */
package com.dianping.horai.nextmodule.model;

import android.text.TextUtils;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    public String unionId;
    public long configVersion;
    public String poiName;

    public int poiId;

    public String merchantNo;

    public String ipAddress;

    @Deprecated
    public int posId;

    public String deviceId;
    public String masterPosVersion;

    public boolean isValid() {
        return poiId != 0 && !TextUtils.isEmpty(merchantNo);
    }

    /**
     * Copies poiId, poiName, deviceId, ipAddress, masterPosVersion and merchantNo. It leaves
     * unionId, configVersion and posId at their defaults in the new object.
     */
    public DeviceInfo copy() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.poiId = poiId;
        deviceInfo.poiName = poiName;
        deviceInfo.deviceId = deviceId;
        deviceInfo.ipAddress = ipAddress;
        deviceInfo.masterPosVersion = masterPosVersion;
        deviceInfo.merchantNo = merchantNo;
        return deviceInfo;
    }

    @Override
    public String toString() {
        // Includes every field, posId among them, so the output can differ from that of a copy
        // made by copy().
        return "DeviceInfo{" +
                "unionId='" + unionId + '\'' +
                ", configVersion=" + configVersion +
                ", poiName='" + poiName + '\'' +
                ", poiId=" + poiId +
                ", merchantNo='" + merchantNo + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", posId=" + posId +
                ", deviceId='" + deviceId + '\'' +
                ", masterPosVersion='" + masterPosVersion + '\'' +
                '}';
    }
}
