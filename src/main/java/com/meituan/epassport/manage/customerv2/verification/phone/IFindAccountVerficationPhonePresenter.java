package com.meituan.epassport.manage.customerv2.verification.phone;

public interface IFindAccountVerficationPhonePresenter {

    void sendCustomerSmsCode(String accountId, String findCategory, int interCode , String mobile);

    void submitLegalPersonVerifiyInfo(String accountId, String findCategory, String smsCode , int legalPersonInterCode, String legalPersonMobile, String legalPersonName, String legalPersonIDNumber);

    void submitPersonVerifiyInfo(String accountId, String findCategory, String personName, String personIDNumber);

    void onDestroy();
}
