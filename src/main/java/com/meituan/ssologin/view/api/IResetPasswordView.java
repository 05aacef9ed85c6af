/*
 * Callbacks for resetting a password: success, failure with a message, or an expired image
 * captcha.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.retrofit.IBaseView;

public interface IResetPasswordView extends IBaseView{
    void resetPasswordSuccess();
    void resetPasswordFailed(String errMsg);
    // 图片验证码失效
    void onCaptchaInvalid(String errMsg);
}
