/*
 * Groups constants for the login flow: numeric server status codes, a support phone number and
 * mail contact, and nested holders for login-way, authentication-way and response-type strings
 * plus integer network types.
 */
package com.meituan.ssologin.utils;

public final class LoginConstant {
    /**
     * Equals the 200 that JsBridge compares response codes against.
     */
    public static final int STATUS_OK = 200;
    public static final int STATUS_TGC_LOGIN_FAILED = 20102;
    public static final int STATUS_LOGIN_CHECK_TODO = 200242;
    public static final int STATUS_LOGIN_ERROR_ILLEGAL_PARAMETER_ERROR = 1000;
    public static final int STATUS_LOGIN_ERROR_PASSWORD_EXPIRY = 20003;
    public static final int STATUS_LOGIN_ERROR_ACCOUNT_INVALID = 20016;
    public static final int STATUS_LOGIN_ERROR_ACCOUNT_NOT_EXIST = 10006;
    public static final int STATUS_LOGIN_ERROR_ACCOUNT_STOPED = 20017;
    public static final int STATUS_LOGIN_ERROR_ACCOUNT_EXPIRED = 20018;
    public static final int STATUS_LOGIN_ERROR_ACCOUNT_TO_BE_ACTIVE = 20019;
    public static final int STATUS_LOGIN_ERROR_NEED_CAPTCHA = 20020;
    public static final int STATUS_LOGIN_ERROR_NEED_SMS_CHECK = 20021;
    /**
     * 首次登录修改密码
     */
    public static final int STATUS_LOGIN_ERROR_FIRST_LOGIN = 20022;
    public static final int STATUS_LOGIN_ERROR_CAPTCHA_ERROR = 20024;
    public static final int STATUS_LOGIN_ERROR_ACCOUNT_ERROR_TIMES_MSG = 20025;
    public static final int STATUS_LOGIN_ERROR_ACCOUNT_ERROR_OVERTIMES_LOCK = 20026;
    public static final int STATUS_LOGIN_ERROR_DEGRADED = 20034;

    public static final int IAM_POLICY_FORBID_ERROR = 20027;
    public static final int IAM_POLICY_APPLY_ERROR = 20032;


    /**
     * Same digits as the tel: URI built in DialogManager.showAccountLockedDialog.
     */
    public static final String TEL_TO = "01000000000";
    public static final String MAIL_TO = "service@sso.example";

    public static final class LoginWay {
        public static final String LOGIN_WAY_PWD = "pwd";
        public static final String LOGIN_WAY_SMSCODE = "smsCode";

    }

    /**
     * Unlike its siblings, NetType is a non-static inner class, but its fields are static
     * compile-time constants, so they are read as LoginConstant.NetType.NET_WIFI without any
     * instance.
     */
    public class NetType {

        public static final int NET_UNKNOWN = -1;
        public static final int NET_NONE = 0;
        public static final int NET_WIFI = 1;
        public static final int NET_2G = 2;
        public static final int NET_3G = 3;
        public static final int NET_4G = 4;
    }

    /**
     * AuthWayNew and AuthWay use different strings for the same kind of way, e.g. "AccountPwd"
     * versus "pwd" for password, so a value from one set never equals its counterpart in the
     * other.
     */
    public static final class AuthWayNew {
        public static final String AUTHWAY_PWD = "AccountPwd";
        public static final String AUTHWAY_SMS = "SmsCode";
        public static final String AUTHWAY_FACE = "FaceRecognition";

    }


    public static final class AuthWay {

        /**
         * AUTHWAY_PWD and AUTHWAY_SMS hold the same text as LoginWay.LOGIN_WAY_PWD and
         * LoginWay.LOGIN_WAY_SMSCODE.
         */
        public static final String AUTHWAY_PWD = "pwd";
        public static final String AUTHWAY_SMS = "smsCode";
        public static final String AUTHWAY_DEVICE = "TrustedDevice";
        public static final String AUTHWAY_FACE = "face";
        public static final String AUTHWAY_FACTOR = "factorList";

    }


    public static final class LoginResponseType {

        public static final String LOGIN_RESPONSE_TYPE_AUTH = "auth";
        public static final String LOGIN_RESPONSE_TYPE_PASS = "pass";
        public static final String LOGIN_RESPONSE_TYPE_LOCK = "lock";
    }

}
