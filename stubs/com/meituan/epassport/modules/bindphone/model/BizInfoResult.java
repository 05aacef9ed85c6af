// Stand-in for the older EPassport SDK's answer about the current account's bound phone (login, masked phone, dialling code).
package com.meituan.epassport.modules.bindphone.model;


import java.io.Serializable;

/**
 * 验证账号、验证手机返回值
 */
public class BizInfoResult implements Serializable {

    private int id;

    private String login;

    private String loginPhone;

    /**
     * This is an int, so an absent value reads as 0, never null.
     */
    private int loginPhoneInterCode;

    private String maskLogin;

    private String maskMobile;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLoginPhone() {
        return loginPhone;
    }

    public void setLoginPhone(String loginPhone) {
        this.loginPhone = loginPhone;
    }

    public int getLoginPhoneInterCode() {
        return loginPhoneInterCode;
    }

    public void setLoginPhoneInterCode(int loginPhoneInterCode) {
        this.loginPhoneInterCode = loginPhoneInterCode;
    }

    public String getMaskLogin() {
        return maskLogin;
    }

    public void setMaskLogin(String maskLogin) {
        this.maskLogin = maskLogin;
    }

    public String getMaskMobile() {
        return maskMobile;
    }

    public void setMaskMobile(String maskMobile) {
        this.maskMobile = maskMobile;
    }
}
