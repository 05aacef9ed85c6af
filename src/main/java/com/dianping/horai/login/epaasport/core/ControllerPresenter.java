/*
 * Lifecycle contract for a presenter: liveness check, unsubscribing and destruction.
 */
package com.dianping.horai.login.epaasport.core;

public interface ControllerPresenter {

    boolean isAlive();

    void unSubscribe();

    void onDestroy();
}
