/*
 * Callbacks for verifying an account together with a phone number. They report the check result,
 * login success and a required image captcha, plus the shared captcha-warning and account-channel
 * callbacks.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.retrofit.IBaseView;

public interface IVerifyAccountAndPhoneView extends IBaseView, ICaptchaBaseView, IAccountChannelBaseView {
    void checkedPhoneAndMisSuccess();
    void checkedPhoneAndMisFailed(String errMsg);
    void onLoginSuccess(LoginResponse response);
    void needImgCaptcha();
}
