package com.meituan.epassport.manage.customerv2.verification.telicense;

public interface IFindAccountVerficationTelicensePresenter {

    void getTelicenseFindVerify(String accountId, String findCategory);

    void getELicense(String sequence);

    void submitVerifiyInfo(String accountId, String findCategory, String sequence);

    void onDestroy();
}
