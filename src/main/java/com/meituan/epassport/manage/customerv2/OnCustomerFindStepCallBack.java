/*
 * Step-navigation callbacks; onPrevious defaults to a no-op, so implementers must supply only
 * onNext and onFinish.
 */
package com.meituan.epassport.manage.customerv2;

public interface OnCustomerFindStepCallBack {

    default void onPrevious() {}

    void onNext();

    void onFinish();
}
