/*
 * Holds the JSON reply to a tgc login. Data either describes a new session (ssoid, tgc, cookie
 * name and expiry) or names the second factor still needed (authStyle, authWay, factorList,
 * mobile). Callers must check which fields came back before using them.
 */
package com.meituan.ssologin.entity.response;

import com.meituan.ssologin.entity.AuthFactor;
import java.util.List;

/**
 * Reply of logging in with the stored tgc: the session (ssoid, tgc cookie) or the second factor it needs.
 */
public class TgcLoginResponse {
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
        private String type;
        private String ssoid;
        private String tgc;
        /**
         * An int that reads 0 if absent; the unit is not stated here.
         */
        private int tgcCookieExpireTime;
        /**
         * Name of the cookie the tgc value is stored under.
         */
        private String tgcCookieName;
        private String account;
        private String authStyle;
        /**
         * Gives the ways only as plain strings, while factorList carries the full AuthFactor
         * entries with code, name and icon.
         */
        private List<String> authWay;
        private List<AuthFactor> factorList;
        private String firstLoginType;
        private String interCode;
        /**
         * Together with interCode, identifies the phone a second factor can go to.
         */
        private String mobile;
        private String redirectUrl;

        public String getType() {
            return type;
        }

        public String getSsoid() {
            return ssoid;
        }

        public String getTgc() {
            return tgc;
        }

        public int getTgcCookieExpireTime() {
            return tgcCookieExpireTime;
        }

        public String getTgcCookieName() {
            return tgcCookieName;
        }

        public String getAccount() {
            return account;
        }

        public String getAuthStyle() {
            return authStyle;
        }

        public List<String> getAuthWay() {
            return authWay;
        }

        public List<AuthFactor> getFactorList() {
            return factorList;
        }

        public String getFirstLoginType() {
            return firstLoginType;
        }

        public String getInterCode() {
            return interCode;
        }

        public String getMobile() {
            return mobile;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }
}
