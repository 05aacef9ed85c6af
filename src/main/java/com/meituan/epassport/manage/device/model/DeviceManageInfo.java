package com.meituan.epassport.manage.device.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * The devices signed in to the account.
 */
@Keep
public class DeviceManageInfo implements Serializable {
    private int total;
    private List<loginDeviceInfo> loginDevices;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<loginDeviceInfo> getLoginDevices() {
        return loginDevices;
    }

    public void setLoginDevices(List<loginDeviceInfo> loginDevices) {
        this.loginDevices = loginDevices;
    }

    /**
     * One signed-in device.
     */
    @Keep
    public static class loginDeviceInfo implements Serializable {
        private String uuid;
        private String deviceModel;
        private String platform;
        private String loginTime;
        private long loginTimestamp;
        private int deviceType;
        private boolean currentDevice;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getLoginTime() {
            return loginTime;
        }

        public void setLoginTime(String loginTime) {
            this.loginTime = loginTime;
        }

        public long getLoginTimestamp() {
            return loginTimestamp;
        }

        public void setLoginTimestamp(long loginTimestamp) {
            this.loginTimestamp = loginTimestamp;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public boolean isCurrentDevice() {
            return currentDevice;
        }

        public void setCurrentDevice(boolean currentDevice) {
            this.currentDevice = currentDevice;
        }
    }
}
