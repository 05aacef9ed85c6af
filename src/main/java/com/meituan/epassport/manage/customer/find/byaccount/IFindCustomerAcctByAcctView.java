/*
 * Callbacks of the lookup by account, plus every method of IVerifyView declared again with the
 * same signature. The repeats add nothing for an implementer; only the lookup's success and
 * failure are new.
 */
package com.meituan.epassport.manage.customer.find.byaccount;

import com.meituan.epassport.manage.customer.find.IVerifyView;

import android.support.v4.app.FragmentActivity;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;

public interface IFindCustomerAcctByAcctView extends IVerifyView {

    /**
     * Delivers the CustomerAccountInfo the lookup found.
     */
    void onGetCustomerAcctInfoByAcctSuccess(CustomerAccountInfo customerAccountInfo);

    void onGetCustomerAcctInfoByAcctFailed(Throwable throwable);

    void onGetRequestCodeSuccess(String requestCode);

    void onGetRequestCodeFailed(Throwable throwable);

    void onGetResponseCodeSuccess(String responseCode);

    void onGetResponseCodeFailed();

    void hideLoading();

    void showLoading();

    FragmentActivity getFragmentActivity();
}
