package com.meituan.ssologin.entity.response;

/**
 * Reply of the IAM calls (password reset, IAM captchas): HTTP-like status, and the error when it failed.
 */
public class IamBaseResponse {
    private int status;
    private Error error;

    public int getStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }

    public static class Error {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
