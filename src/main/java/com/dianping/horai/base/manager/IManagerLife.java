/*
 * Start and destroy callbacks for managers registered with AppLifeManager.
 */
package com.dianping.horai.base.manager;

public interface IManagerLife {
    void onStart();

    void onDestroy();
}
