package com.meituan.epassport.manage.modifypassword.forgot;

public interface IModifyForgotVerifySmsPresenter {

    void getPhoneInfo();

    void sendSms(int smsCodeType, String phone);

    void verifySms(int smsCodeType, String phone, String smsCode);
}
