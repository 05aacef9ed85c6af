/*
 * Declares a no-argument callback contract for starting, tearing down and running one sync step.
 */
package com.dianping.horai.base.manager.sync;

public interface OnSyncListener {

    void beatSyncOnce();

    void onStart();

    void onDestroy();
}
