/*
 * Mutable holder for a login result: shop name and id, account, an open flag, a multi-login switch
 * value, callback URL and several flags. The fields are public and also have getters and setters,
 * so both ways of access read and write the same state. Defaults that are not zero or false:
 * online and changeDevice start true.
 */
package com.dianping.horai.base.model;

public class LoginInfo {
       public String shopName;
       public AccountInfo accountInfo;
       public int shopId;
       /**
        * Starts true, so a LoginInfo that is never set reads as online.
        */
       public boolean online=true;
       public boolean open;
       public int multiLoginSwitch;
       /**
        * Also starts true; isForce and open start false.
        */
       public boolean changeDevice=true;
       public boolean isForce=false;
       public String callbackUrl;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getMultiLoginSwitch() {
        return multiLoginSwitch;
    }

    public void setMultiLoginSwitch(int multiLoginSwitch) {
        this.multiLoginSwitch = multiLoginSwitch;
    }

    public boolean isChangeDevice() {
        return changeDevice;
    }

    public void setChangeDevice(boolean changeDevice) {
        this.changeDevice = changeDevice;
    }

    /**
     * Bean naming maps the field isForce to the methods isForce() and setForce(), so the property
     * is seen as "force".
     */
    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }
}
