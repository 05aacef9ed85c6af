/*
 * Callbacks for the second-verification list screen. They cover device authorization, request and
 * assist codes, phone-and-account checks, image captcha, login success, errors and a URL-based
 * further check.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.retrofit.IBaseView;

public interface IAuthListView extends IBaseView{
    //需要二次验证
    void onDeviceAuthSuccess(LoginResponse response);
    void getRequesetCode(String url, int requestCode);
    void getAssistCode(String accessToken);
    void checkedPhoneAndMisSuccess();
    void checkedPhoneAndMisFailed(String errMsg);

    // 登录成功
    void onLoginSuccess(LoginResponse response);

    void needImgCaptcha();

    // 错误
    void onError(int errorCode, String errMsg);

    void onNeedCheckTodo(String accessToken);
}
