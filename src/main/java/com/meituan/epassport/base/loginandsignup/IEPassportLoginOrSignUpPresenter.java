/*
 * Signs in or signs up by phone: it sends an SMS or voice code, then submits that code, optionally
 * with a verify type or a WeChat code to bind, and follows the screen's lifecycle.
 */
package com.meituan.epassport.base.loginandsignup;

public interface IEPassportLoginOrSignUpPresenter {

    void sendSmsCode(int interCode, String mobile);

    void sendVoiceCode(int interCode, String mobile);

    void mobileLoginOrSignUp(int interCode, String mobile, String smsCode);

    void mobileLoginOrSignUp(int interCode, String mobile, String smsCode, String verifyType);

    void mobileLoginOrSignUpWithBindWX(int interCode, String mobile, String smsCode, String code);

    void mobileLoginOrSignUpWithBindWX(int interCode, String mobile, String smsCode, String verifyType, String code);

    void onDestroy();

    void onHiddenChanged(boolean hidden);

    void onPause();
}
