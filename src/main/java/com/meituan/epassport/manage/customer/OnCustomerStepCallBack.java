package com.meituan.epassport.manage.customer;

/**
 * Lets one step of the customer flow set the title, go back or on, finish, or report a
 * verification error.
 */
public interface OnCustomerStepCallBack {

    void setTitle(int titleId);

    void setTitle(CharSequence title);

    void onPrevious();

    void verifyInformation(Throwable throwable);

    void onNext(String fag);

    void onFinish();
}
