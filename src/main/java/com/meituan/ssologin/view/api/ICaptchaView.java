/*
 * Callbacks for fetching an image captcha and checking the user's answer.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.retrofit.IBaseView;

public interface ICaptchaView extends IBaseView{

    /**
     * The image arrives as a Base64 string, which the view must decode before showing it.
     */
    void onGetCaptchaSuccess(String base64Image);

    void onGetCaptchaFailed(String errMsg);

    // 验证图片验证码成功
    void onVerifyCaptchaSuccess();

    // 图片验证码验证失败
    void onVerifyCaptchaFailed(String errMsg);

    // 图片验证码失效
    void onCaptchaInvalid(String errMsg);
}
