/*
 * Holds the JSON reply listing the login ways of an account as plain strings.
 */
package com.meituan.ssologin.entity.response;

import java.util.List;

/**
 * Reply listing the login ways an account may use.
 */
public class LoginWaysResponse {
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
        /**
         * Null, not empty, when the reply omits it.
         */
        private List<String> loginWay;

        public List<String> getLoginWay() {
            return loginWay;
        }
    }
}
