package com.meituan.ssologin.entity.response;

/**
 * Envelope of the device-management calls: HTTP-like status, the payload, and the error when it failed.
 */
public class DeviceBaseResponse<T> {
    private int status;
    private T data;
    private Error error;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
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
