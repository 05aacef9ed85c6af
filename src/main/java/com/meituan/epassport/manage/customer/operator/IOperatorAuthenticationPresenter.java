package com.meituan.epassport.manage.customer.operator;

public interface IOperatorAuthenticationPresenter {

    void onDestroy();

    void onPause();

    void getLegalPersonInfo(String requestCode);

    void verifyLegalPersonInfo(String requestCode, String name, String identityId, String phone);

    void submit(String accountId, String requestCode, String responseCode, int checkType, boolean alreadyForgot);

    void onHiddenChanged(boolean hidden);
}
