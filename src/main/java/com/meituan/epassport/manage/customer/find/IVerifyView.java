package com.meituan.epassport.manage.customer.find;

import android.support.v4.app.FragmentActivity;

public interface IVerifyView {

    void onGetRequestCodeSuccess(String requestCode);

    void onGetRequestCodeFailed(Throwable throwable);

    void onGetResponseCodeSuccess(String responseCode);

    void onGetResponseCodeFailed();

    void hideLoading();

    FragmentActivity getFragmentActivity();
}
