// Stand-in for the SSO login request body VerifyIamSmsCaptchaRequest (sent as JSON).
package com.meituan.ssologin.entity.request;

public class VerifyIamSmsCaptchaRequest {
    private String ssoid;
    private String requestCode;
    private String code;

    public VerifyIamSmsCaptchaRequest(String ssoid, String requestCode, String code) {
        this.ssoid = ssoid;
        this.requestCode = requestCode;
        this.code = code;
    }
}
