/*
 * Holds a JSON reply to the phone-and-account check. It carries a code and message, plus a Data
 * object with routing and verification details.
 */
package com.meituan.ssologin.entity.response;

/**
 * Reply of checking that a phone number belongs to an account.
 */
public class CheckedPhoneAndMisResponse {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String loginChannel;
        private String url;
        private String forgetPasswordChannel;
        private String passport;
        private String requestCode;
        private String todoCheckUrl;

        public String getLoginChannel() {
            return loginChannel;
        }

        public String getUrl() {
            return url;
        }

        public String getForgetPasswordChannel() {
            return forgetPasswordChannel;
        }

        public String getPassport() {
            return passport;
        }

        public String getRequestCode() {
            return requestCode;
        }

        public String getTodoCheckUrl() {
            return todoCheckUrl;
        }
    }
}
