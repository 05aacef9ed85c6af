/*
 * Holds one page of login-log entries as plain getters and setters, with @Keep on both classes so
 * code shrinking keeps them and their members. The outer class only wraps the list. Each nested
 * entry carries device, time and platform values, plus one display flag that the log screen sets
 * itself.
 */
package com.meituan.epassport.manage.device.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class DeviceLogInfo {
    /**
     * Null until set; the log screen treats a null list and an empty one alike, as a page with no
     * entries.
     */
    private List<loginLogInfo> loginLogs;

    public List<loginLogInfo> getLoginLogs() {
        return loginLogs;
    }

    public void setLoginLogs(List<loginLogInfo> loginLogs) {
        this.loginLogs = loginLogs;
    }

    @Keep
    public static class loginLogInfo {
        private String deviceModel;
        /**
         * Day label: the log screen groups consecutive entries whose labels are equal by
         * String.equals under one date header.
         */
        private String lastLoginDay;
        private String lastLoginTime;
        /**
         * Seconds, not milliseconds: the log screen multiplies it by 1000 for its today check, and
         * sends the last entry's value back as the cursor for the next page.
         */
        private int loginTimestamp;
        private String loginType;
        private String platform;
        private String productName;
        private String uuid;
        /**
         * Not filled from the response in the shown code; the log screen sets it on each entry so
         * that only the first entry of each day shows a header.
         */
        private boolean isShowDate;
        /**
         * The log screen shows the phone icon only for 1; any other value, including the default
         * 0, gets the other icon.
         */
        private int deviceType;

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public String getLastLoginTime() {
            return lastLoginTime;
        }

        public void setLastLoginTime(String lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
        }

        public int getLoginTimestamp() {
            return loginTimestamp;
        }

        public void setLoginTimestamp(int loginTimestamp) {
            this.loginTimestamp = loginTimestamp;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public boolean isShowDate() {
            return isShowDate;
        }

        public void setShowDate(boolean showDate) {
            isShowDate = showDate;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getLoginType() {
            return loginType;
        }

        public void setLoginType(String loginType) {
            this.loginType = loginType;
        }

        public String getLastLoginDay() {
            return lastLoginDay;
        }

        public void setLastLoginDay(String lastLoginDay) {
            this.lastLoginDay = lastLoginDay;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }
    }
}
