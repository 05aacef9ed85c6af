/*
 * Numeric error codes returned by the passport server. YodaVerificationProvider.isNeedYoda treats
 * 2001, 2010, 2017 and 2019 as needing Yoda verification when the error also carries a request
 * code or captcha token.
 */
package com.meituan.epassport.base.constants;

public class RiskCode {

    /**
     * 登录错误
     */
    public static final int LOGIN_ERROR = 1001;

    /**
     * 账号被锁定
     */
    public static final int ACCOUNT_IS_LOCK = 1006;

    /**
     * 1007表示未绑定手机号，解决方案引导用户绑定手机号
     */
    public static final int ACCOUNT_NOT_BIND_MOBILE = 1007;
    /**
     * 验证码验证
     */
    public static final int NEED_CAPTCHA_VERIFY = 2001;

    /**
     * 短信验证码验证
     */
    public static final int NEED_SMSCODE_VERIFY = 2002;
    /**
     * 滑块验证
     */
    public static final int NEED_SLIDER_VERIFY = 2017;

    /**
     * 慢速接口引导用户强控验证
     */
    public static final int NEED_VERIFY = 2019;

    //验证过期
    public static final int VERIFY_EXPIRED = 2010;

    //风控拒绝的状态码
    public static final int RISK_REFUSED = 2015;

    public static final int SSO_ERROR_CODE = 2034;

}
