/*
 * Declares a WeChat sign-in presenter: request the platform token, read the code, sign in with
 * token and openId, and follow the screen's lifecycle.
 */
package com.meituan.epassport.base.thirdparty.loginbywx;

public interface IEPassportWXLoginPresenter {

    void requestThirdPlatformToken();

    String getWXCode();

    void wxPlatformLogin(String token, String openId);

    void onHiddenChanged(boolean hidden);

    void onPause();

    void onDestroy();
}
