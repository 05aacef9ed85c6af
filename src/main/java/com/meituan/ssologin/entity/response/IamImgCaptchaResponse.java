/*
 * Holds an IAM reply with a new picture captcha. It has a status, an error and a data object with
 * the Base64 image.
 */
package com.meituan.ssologin.entity.response;

/**
 * Reply carrying a new IAM picture captcha (Base64 image).
 */
public class IamImgCaptchaResponse {
    private int status;
    private Error error;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }

    public Data getData() {
        return data;
    }

    /**
     * A separate type from IamBaseResponse.Error, though its fields are the same, so the two do
     * not convert into each other.
     */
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

    /**
     * The captcha is null when the reply has no data.
     */
    public static class Data {
        private String captcha;

        public String getCaptcha() {
            return captcha;
        }
    }
}
