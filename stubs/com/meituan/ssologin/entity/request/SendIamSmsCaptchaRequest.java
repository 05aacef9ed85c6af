// Stand-in for the SSO login request body SendIamSmsCaptchaRequest (sent as JSON).
package com.meituan.ssologin.entity.request;

public class SendIamSmsCaptchaRequest {
    private String smsCodeType;
    private String captcha;
    private String ssoid;

    public SendIamSmsCaptchaRequest(String smsCodeType, String captcha, String ssoid) {
        this.smsCodeType = smsCodeType;
        this.captcha = captcha;
        this.ssoid = ssoid;
    }
}
