package com.dianping.horai.login;

/**
 * @desc: 用户选择的登录模式 - 账户/手机/账户手机/手机账户
 */
public enum LoginType {
    /**
     * 账户登录
     */
    ACCOUNT,
    /**
     * 手机号登录
     */
    MOBILE,

    /**
     * 账户默认和其他登录共存
     */
    ACCOUNT_MOBILE,

    /**
     * 短信登录共存
     */
    MOBILE_ACCOUNT,
}
