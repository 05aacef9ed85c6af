/*
 * Actions of the phone-binding screen: query the bind state, send and verify a code on the old
 * phone, send a code to the new one and bind it, plus the host's lifecycle calls.
 */
package com.meituan.epassport.libcore.modules.bindphone;

public interface IEPassportBindPhonePresenter {

    void queryBindState();

    void sendSMSCaptchaToOldPhone(int country, String mobile);

    void sendSMSCaptcha(int country, String mobile);

    void verifyOldPhoneBySms(int country, String mobile, String code);

    void bindMobile(int country, String mobile, String code, int forceBind);

    void onPause();

    void onHiddenChanged(boolean hidden);

    void onDestroy();
}
