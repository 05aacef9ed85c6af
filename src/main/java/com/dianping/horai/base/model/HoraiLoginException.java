/*
 * Reports a login failure as a numeric code plus either a message or the LoginInfo and shop list
 * that came back. A separate errorCode can be attached fluently with addErrorCode. getMessage
 * reads the class's own message field and falls back to a fixed Chinese "system error, please
 * retry" text when that field is null or empty.
 */
package com.dianping.horai.base.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.horai.base.mapimodel.OQWShopOpen;

import java.util.List;

public class HoraiLoginException extends Exception {
    private int code;
    private String message;
    private LoginInfo loginInfo;
    private List<OQWShopOpen> shopList;
    private int errorCode;

    public HoraiLoginException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public HoraiLoginException(String message) {
        super(message);
        this.message = message;
    }

    /**
     * These two constructors pass no message to super, so the message field stays null and
     * getMessage returns the fallback text.
     */
    public HoraiLoginException(int code, LoginInfo loginInfo) {
        this.code = code;
        this.loginInfo = loginInfo;
    }

    public HoraiLoginException(int code, LoginInfo loginInfo, List<OQWShopOpen> shopList) {
        this.code = code;
        this.loginInfo = loginInfo;
        this.shopList = shopList;
    }

    public HoraiLoginException() {
        super("");
    }

    /**
     * Returns this so it can be chained onto a constructor inside a throw, e.g. throw new
     * HoraiLoginException(code, msg).addErrorCode(e).
     */
    public HoraiLoginException addErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @NonNull
    @Override
    public String getMessage() {
        // TextUtils.isEmpty treats null and "" alike, so the no-arg constructor, which leaves the
        // field null, also yields the fallback.
        if (TextUtils.isEmpty(message)) {
            return "系统错误，请重试";
        } else {
            return message;
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public List<OQWShopOpen> getShopList() {
        return shopList;
    }

    public void setShopList(List<OQWShopOpen> shopList) {
        this.shopList = shopList;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
