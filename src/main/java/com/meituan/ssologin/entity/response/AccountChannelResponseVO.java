/*
 * Holds a JSON reply that routes a login. The top level carries a code and message, and Data says
 * which channel and passport apply.
 */
package com.meituan.ssologin.entity.response;

/**
 * Reply naming the channel (sso or another login system) an account or phone logs in through.
 */
public class AccountChannelResponseVO {
    /**
     * No setters or constructor, so all fields are filled reflectively by the deserializer; an
     * absent code reads 0.
     */
    private int code;
    private String msg;
    /**
     * Null when the reply has no data object, so read it before reading its fields.
     */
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
    }
}
