package com.meituan.epassport.manage.customerv2.verification;

public interface IFindAccountVerificationPresenter {

    void getFindCategory(String accountId);

    void onDestroy();
}
