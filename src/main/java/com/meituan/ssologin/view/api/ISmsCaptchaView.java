/*
 * Callbacks for SMS-code login. They cover sending the code, an image captcha demanded before
 * sending or before verifying, the login outcome, an assist code, further checks, second
 * verification and forced password change, plus the shared warning and lock callbacks.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.retrofit.IBaseView;

import java.util.List;

public interface ISmsCaptchaView extends IBaseView, ICaptchaBaseView {
    void sendCaptchaSuccess();
    void jumpRestPassword();
    void sendCaptchaFailed(String errMsg);
    /**
     * The captcha demand is split by the step that raised it, sending the code or verifying it.
     */
    void sendCodeNeedImgCaptcha();
    void verifyCodeNeedImgCaptcha();

    void onLoginFailed(String errMsg);
    void onLoginSuccess(LoginResponse response);
    void getAssistCode(String assistCode);
    void verifyCaptchaFailed(String errMsg);
    void onNeedCheckTodo(String urlNeedVerify);
    void onAssistError(int errorCode, String errMsg);
    void onCaptchaInvalid(String errMsg);//短信服务失败

    // 有的帐号需要二次验证
    void needAuthLogin(List<String> authTypes, List<AuthFactor> authFactors);

    void onNeedModifyPassword(String token);
}
