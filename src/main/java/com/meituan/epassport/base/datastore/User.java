/*
 * Serializable value object for an account kept on the device: account data, access and refresh
 * tokens, and their expireIn and refreshIn values. It has only plain getters and setters, with no
 * checks, and every field is null or 0 until set.
 */
package com.meituan.epassport.base.datastore;

import java.io.Serializable;
import java.util.List;

/**
 * A signed-in account as kept on the device: account data and its tokens.
 */
public class User implements Serializable {

    /**
     * IAccountStore calls the matching value accountId, through setAccountId and getAccountId.
     */
    private int bizAcctId;
    private String login;
    private String maskMobile;
    private String name;
    private String contact;
    /**
     * The setter keeps the list it is given, not a copy, so later changes to that list show
     * through getBgSources.
     */
    private List<Integer> bgSources;
    /**
     * Both tokens are ordinary fields, so they are written along with everything else whenever a
     * User is serialized.
     */
    private String accessToken;
    private String refreshToken;
    /**
     * Plain ints; this class gives them no unit and does no range check.
     */
    private int expireIn;
    private int refreshIn;

    public int getBizAcctId() {
        return bizAcctId;
    }

    public void setBizAcctId(int bizAcctId) {
        this.bizAcctId = bizAcctId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getMaskMobile() {
        return maskMobile;
    }

    public void setMaskMobile(String maskMobile) {
        this.maskMobile = maskMobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public List<Integer> getBgSources() {
        return bgSources;
    }

    public void setBgSources(List<Integer> bgSources) {
        this.bgSources = bgSources;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getExpireIn() {
        return expireIn;
    }

    public void setExpireIn(int expireIn) {
        this.expireIn = expireIn;
    }

    public int getRefreshIn() {
        return refreshIn;
    }

    public void setRefreshIn(int refreshIn) {
        this.refreshIn = refreshIn;
    }
}
