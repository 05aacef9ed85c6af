/*
 * Presenter lifecycle: drop subscriptions, tear down, and tell whether it is still alive.
 */
package com.meituan.epassport.base;

public interface ControllerPresenter {

    void unSubscribe();

    void onDestroy();

    boolean isAlive();
}
