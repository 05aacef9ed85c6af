/*
 * Rebinding a phone: query the state, verify the old phone by code, then send a code to the new
 * phone and bind it. The shorter overloads leave out the phone or the type.
 */
package com.meituan.epassport.manage.bindphone;

public interface IEPassportRebindPhonePresenter {

    void queryBindState();

    void sendSMSCaptchaToOldPhone(int intercode, String phone);

    void sendSMSCaptchaToOldPhone();

    void sendSMSCaptcha(int intercode, String phone);

    void verifyOldPhoneBySms(int intercode, String phone, String smsCode);

    void verifyOldPhoneBySms(String smsCode);

    void bindMobile(int intercode, String phone, String smsCode, int type);

    void bindMobile(int internationalCode, String phone, String smsCode);
}
