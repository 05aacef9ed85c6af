package com.meituan.ssologin.entity.response;

/**
 * Reply of sending a login SMS code.
 */
public class SendSmsCodeResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
