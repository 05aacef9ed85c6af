package com.meituan.epassport.manage.customerv2.findaccount;

public interface IFindAccountManagerPresenter {

    void getCustomerAcctByPersonalInfos(int checkType, String personCode, String customerName);

    void getCustomerAcctByEnterpriseInfos(int checkType, String enterpriseNumber);

    void getFindCategory(String accountId);

    void onDestroy();
}
