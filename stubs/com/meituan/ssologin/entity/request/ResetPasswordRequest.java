// Stand-in for the SSO login request body ResetPasswordRequest (sent as JSON).
package com.meituan.ssologin.entity.request;

public class ResetPasswordRequest {
    private String mobile;
    private String captcha;
    private String newPassword;
    private String deviceId;

    public ResetPasswordRequest(String mobile, String captcha, String newPassword, String deviceId) {
        this.mobile = mobile;
        this.captcha = captcha;
        this.newPassword = newPassword;
        this.deviceId = deviceId;
    }
}
