/*
 * Callbacks for the main login screen. It combines the captcha warnings, account-channel results
 * and base view with login outcomes: failure, second verification or forced password change,
 * access forbidden or to be applied for, image captcha, success, login-way queries, time errors,
 * further checks and two kinds of H5 downgrade.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.retrofit.IBaseView;

import java.util.List;

public interface ILoginView extends ICaptchaBaseView, IBaseView, IAccountChannelBaseView {
    // 登录失败
    void onLoginFailed(int errorCode, String errMsg);

    // 有的帐号需要二次验证或者登录后强制修改密码
    void onLoginAuth(int errorCode, String errTitle, List<String> authTypes);

    // 有的帐号需要二次验证或者登录后强制修改密码
    void onLoginAuth(int loginState, String errTitle, List<String> authTypes, String token, String userId, List<AuthFactor> authFactors);

    /**
     * This and onIamApply report access that is denied or must be requested. Only onIamApply
     * carries a URL.
     */
    void onIamForbid(int errorCode, String errMsg);

    void onIamApply(int errorCode, String errMsg, String url);

    void onNeedModifyPassword(String token);

    void onNeedImgCaptcha();

    // 登录成功
    void onLoginSuccess(LoginResponse response);


    void onQueryLoginWaysSuccess( List<String> loginWays);
    void onQueryLoginWaysFailed(int errorCode, String errMsg);
    void onErrorTime(int errorCode, String errMsg);
    void onNeedCheckTodo(String urlNeedVerify);

    void onDegradedNewHtml5(String addr, String params);//高优降级，降级h5，升级拦截后使用
    void onDegradedOldHtml5();//高优降级，切换登录框，降级拦截时使用

}
