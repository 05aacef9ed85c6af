package com.meituan.epassport.manage.customer.phoneinactive.resetpassword;

public interface ICustomerResetPasswordPresenter {

    void verifyPassword(String accountId, String oldPass);

    void onHiddenChanged(boolean hidden);

    void onDestroy();

    void onPause();
}
