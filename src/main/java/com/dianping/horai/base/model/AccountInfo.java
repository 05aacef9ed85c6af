/*
 * A plain Serializable bean: each field has a getter and a setter with no checks, so any field
 * stays null or zero until it is set.
 */
package com.dianping.horai.base.model;

import java.io.Serializable;

/**
 * The signed-in account: shop, token, login name and the POS (RMS) merchant ids.
 */
public class AccountInfo implements Serializable {

    /**
     * No serialVersionUID is declared, so Java serialization computes one from the class shape;
     * adding or removing a field changes it, and copies serialized before cannot be read back.
     */
    private int shopId;
    private String shopName;
    private String token;
    private String loginAccount;
    /**
     * Because the field is transient, a deserialized copy has loginPwd null.
     */
    private transient String loginPwd; // kept in memory only, never written to the stored account
    private String bizAccountId;
    private int type;
    private String merchantNo;
    private String poiId;
    /**
     * merchantNo, poiId and tenantId are kept as strings and are null until set.
     */
    private String tenantId;

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getBizAccountId() {
        return bizAccountId;
    }

    public void setBizAccountId(String bizAccountId) {
        this.bizAccountId = bizAccountId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
