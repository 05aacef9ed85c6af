package com.meituan.ssologin.entity.response;

/**
 * Reply of the login captcha check.
 */
public class CheckCaptchaResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
