/*
 * Holds the JSON reply that carries a login picture captcha.
 */
package com.meituan.ssologin.entity.response;

/**
 * Reply carrying a new login picture captcha (Base64 image).
 */
public class LoginImgCaptchaResponse {
    /**
     * The reply carries both a code/msg pair and a status; any field the server leaves out reads 0
     * or null.
     */
    private int code;
    private String msg;
    private int status;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String captcha;

        public String getCaptcha() {
            return captcha;
        }
    }
}
