/*
 * Shared string keys and identifiers for the WeChat login flow, such as the channel name and
 * result extra.
 */
package com.meituan.epassport.base.thirdparty;

/**
 * @Description: 微信登录相关常量
 */
public class WXConstants {

    public static final String WEIXIN = "WECHAT_MOBILE_APP";
    public static final String LOGIN_CODE = "code";
    public static final String EXTRA_RESULT = "result";
    public static final String WEIXIN_LOGIN_ACTION = "weixinlogin";
}
