/*
 * Gets a request code for an account, then a response code for it, plus lifecycle calls.
 */
package com.meituan.epassport.manage.customer.find;

public interface IVerifyRequest {

    void getRequestCode(String accountId);

    void getResponseCode(String requestCode);

    void onPause();

    void onHiddenChanged(boolean hidden);

    void onDestroy();
}
