/*
 * Adds a lookup of customer account information by account to the two-code check.
 */
package com.meituan.epassport.manage.customer.find.byaccount;

import com.meituan.epassport.manage.customer.find.IVerifyRequest;

public interface IFindCustomerAcctByAcctPresenter extends IVerifyRequest {

    void findCustomerAcctInfoByAcct(String account);
}
