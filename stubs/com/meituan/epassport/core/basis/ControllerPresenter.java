// Stand-in for the older EPassport SDK's presenter of a view controller: whether its owner is still there, and releasing its requests.
package com.meituan.epassport.core.basis;

public interface ControllerPresenter {

    boolean isAlive();

    void unSubscribe();

    void onDestroy();
}
