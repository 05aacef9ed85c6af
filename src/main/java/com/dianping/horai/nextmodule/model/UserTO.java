/*
 * Carries login and device values as public fields that are set through setters. There are no
 * getters, so any code reading the values uses the fields directly.
 */
package com.dianping.horai.nextmodule.model;

/**
 * The login payload sent to the master POS local server (saveAndUpdateUserInfo).
 */
public class UserTO {
    public String accountName;
    public String poiName;
    public String login;
    /**
     * No constructor initializes anything, so unset numeric fields stay 0 and unset strings stay
     * null.
     */
    public int deviceId;
    public int poiId;
    public String unionId;
    public String token;
    public String accountId;
    public String merchantNo;
    public String password;
    /**
     * force stays false unless setForce(true) is called.
     */
    public boolean force;

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
