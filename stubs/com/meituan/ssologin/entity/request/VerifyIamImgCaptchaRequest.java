// Stand-in for the SSO login request body VerifyIamImgCaptchaRequest (sent as JSON).
package com.meituan.ssologin.entity.request;

public class VerifyIamImgCaptchaRequest {
    private String ssoid;
    private String captcha;

    public VerifyIamImgCaptchaRequest(String ssoid, String captcha) {
        this.ssoid = ssoid;
        this.captcha = captcha;
    }
}
