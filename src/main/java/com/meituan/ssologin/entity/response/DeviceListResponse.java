/*
 * Holds the device list as parsed from JSON. It has no code or message of its own, only the
 * devices.
 */
package com.meituan.ssologin.entity.response;

import java.util.List;

/**
 * The trusted devices of the account.
 */
public class DeviceListResponse {
    /**
     * Null when the reply omits devices.
     */
    private List<DeviceInfo> devices;

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    /**
     * One device entry, with its id, name, type, login place and last login time.
     */
    public static class DeviceInfo {
        private String deviceId;
        private String deviceName;
        private String deviceType;
        private String loginPlace;
        /**
         * A long number; the reply shown does not state its unit.
         */
        private long loginTime;

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getLoginPlace() {
            return loginPlace;
        }

        public long getLoginTime() {
            return loginTime;
        }
    }
}
