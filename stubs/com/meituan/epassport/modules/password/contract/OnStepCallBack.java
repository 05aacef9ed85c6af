// Stand-in for the older EPassport SDK's find-password step callback: the step is done, go to the next one.
package com.meituan.epassport.modules.password.contract;

public interface OnStepCallBack {
    void onNext();
}
