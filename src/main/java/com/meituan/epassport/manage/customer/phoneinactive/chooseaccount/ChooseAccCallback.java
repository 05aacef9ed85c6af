package com.meituan.epassport.manage.customer.phoneinactive.chooseaccount;

import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;

/**
 * Receives the account chosen in the list.
 */
public interface ChooseAccCallback {

    void onSelectAcct(CustomerAccountInfo.AccountInfo accountInfo);
}
