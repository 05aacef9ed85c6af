/*
 * Finds customer accounts by type, code, name and qualification type, loads the qualification
 * types, and submits the account with both codes and resetPwd.
 */
package com.meituan.epassport.manage.customer.find.byid;

import com.meituan.epassport.manage.customer.find.IVerifyRequest;

public interface IFindCustomerAcctByIdPresenter extends IVerifyRequest {

    void findCustomerAcctInfoById(int customerType, String customerCode, String customerName, String qualificationType);

    void getQualificationTypes();

    void submit(String accountId, String requestCode, String responseCode, int customerType, boolean resetPwd);
}
