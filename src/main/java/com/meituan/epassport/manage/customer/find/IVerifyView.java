/*
 * Each code step reports its code on success and an error on failure, but a failed response code
 * carries no error. The screen also shows and hides loading and supplies its activity.
 */
package com.meituan.epassport.manage.customer.find;

import android.support.v4.app.FragmentActivity;

/**
 * What the request-code and response-code steps tell their screen.
 */
public interface IVerifyView {

    void onGetRequestCodeSuccess(String requestCode);

    void onGetRequestCodeFailed(Throwable throwable);

    void onGetResponseCodeSuccess(String responseCode);

    void onGetResponseCodeFailed();

    void showLoading();

    void hideLoading();

    FragmentActivity getFragmentActivity();
}
