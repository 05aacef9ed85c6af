/*
 * Phone sign-up steps: send an SMS code, then sign up with it, optionally passing a verify type
 * and a channel, plus the screen's lifecycle calls.
 */
package com.meituan.epassport.base.signup;

public interface IEPassportSignUpPresenter {

    void sendSms(int interCode, String phone);

    void signUp(int interCode, String phone, String captcha);

    void signUp(int interCode, String phone, String captcha, String verifyType);

    void signUp(int interCode, String phone, String captcha, String verifyType, String extChannel);

    void onPause();

    void onDestroy();

    void onHiddenChanged(boolean hidden);
}
