package com.meituan.epassport.manage.customerv2.bindphone;

public interface IFindAccountBindPhonePresenter {

    void sendNewPhoneSmsCode(String accountId, String category, int interCode, String loginPhone);

    void submitNewPhone(String accountId, String category, int interCode, String loginPhone, String smsCode, boolean resetPassword, int forceBind);

    void onDestroy();
}
