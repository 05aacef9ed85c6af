/*
 * Hooks the local connection into the app lifecycle. Constructing it registers it with
 * AppLifeManager under "localconnect", and onStart makes sure the LocalConnectManager singleton
 * exists. onDestroy does nothing.
 */
package com.dianping.horai.localconnect;

import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.IManagerLife;

public class LocalConnectLifeManager implements IManagerLife {
    private static LocalConnectLifeManager instance;

    public static LocalConnectLifeManager getInstance() {
        if (instance == null) {
            instance = new LocalConnectLifeManager();
        }
        return instance;
    }

    public LocalConnectLifeManager() {
        AppLifeManager.getInstance().registerService("localconnect", this);
    }

    @Override
    public void onStart() {
        LocalConnectManager.getInstance();
    }

    @Override
    public void onDestroy() {

    }
}
