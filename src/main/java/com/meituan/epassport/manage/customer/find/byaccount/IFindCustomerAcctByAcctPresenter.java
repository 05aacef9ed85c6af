package com.meituan.epassport.manage.customer.find.byaccount;

public interface IFindCustomerAcctByAcctPresenter {

    void findCustomerAcctInfoByAcct(String account);
}
