/*
 * Serializable value object for one discovered device. Its public fields are set directly, and
 * only the last update time sits behind accessors.
 */
package com.sankuai.ng.common.discover;

import java.io.Serializable;

/**
 * A device as it announces itself by UDP broadcast (JSON), plus when it was last heard.
 */
public class DeviceInfo implements Serializable {
    public String deviceType;
    public DeviceStatus deviceStatus;
    public int deviceId;
    public String deviceIp;
    public int poiId;
    public String poiName;
    private long lastestUpdateTime;

    public long getLastestUpdateTime() {
        return lastestUpdateTime;
    }

    public void setLastestUpdateTime(long lastestUpdateTime) {
        this.lastestUpdateTime = lastestUpdateTime;
    }

    @Override
    public String toString() {
        // lastestUpdateTime is not printed.
        return "DeviceInfo{deviceType='" + deviceType + "', deviceStatus=" + deviceStatus + ", deviceId=" + deviceId
                + ", deviceIp='" + deviceIp + "', poiId=" + poiId + ", poiName='" + poiName + "'}";
    }
}
