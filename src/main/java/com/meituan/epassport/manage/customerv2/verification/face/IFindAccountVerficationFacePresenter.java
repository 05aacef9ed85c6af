package com.meituan.epassport.manage.customerv2.verification.face;

public interface IFindAccountVerficationFacePresenter {

    void getFaceFindVerify(String accountId, String findCategory, String legalPersonName, String legalPersonIDNumber);

    void getFaceFindVerify(String accountId, String findCategory);

    void submitVerifiyInfo(String accountId, String findCategory, String legalPersonName, String legalPersonIDNumber, String requestCode, String responseCode);
}
