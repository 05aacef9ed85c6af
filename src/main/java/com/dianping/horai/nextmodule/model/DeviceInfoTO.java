/*
 * Read-only serializable transfer object for device and shop identity. It uses wrapper types, so
 * any field can be null when absent. deviceId and masterPosVersion are Integer here, while
 * DeviceInfo holds them as String.
 */
package com.dianping.horai.nextmodule.model;

import java.io.Serializable;

public class DeviceInfoTO implements Serializable{
    private String unionId;

    private Long configVersion;

    private String merchantNo;

    private Integer poiId;

    private String poiName;

    private Integer deviceId;

    private Integer masterPosVersion;

    public String getMerchantNo() {
        return merchantNo;
    }

    public Integer getPoiId() {
        return poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public String getUnionId() {
        return unionId;
    }

    public Integer getMasterPosVersion() {
        return masterPosVersion;
    }

    public Long getConfigVersion() {
        return configVersion;
    }
}
