package com.meituan.ssologin.entity.response;

/**
 * Reply of approving an H5 authorization.
 */
public class AuthH5ApproveResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
