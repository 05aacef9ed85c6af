package com.meituan.epassport.base;

/**
 * Host of a multi-step flow (find or reset password): a step asks to go on or to end.
 */
public interface OnStepCallBack {

    void onNext();

    void onFinish();
}
