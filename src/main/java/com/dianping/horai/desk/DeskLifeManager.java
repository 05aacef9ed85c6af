/*
 * Lazily creates a shared manager that registers itself with the app lifecycle manager under the
 * key "desk" when constructed, and on start forces the desk data service's instance into
 * existence.
 */
package com.dianping.horai.desk;

import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.IManagerLife;

public class DeskLifeManager implements IManagerLife {

    private static DeskLifeManager instance;

    public static DeskLifeManager getInstance() {
        if (instance == null) {
            instance = new DeskLifeManager();
        }
        return instance;
    }

    public DeskLifeManager() {
        AppLifeManager.getInstance().registerService("desk", this);
    }

    @Override
    public void onStart() {
        DeskDataService.Companion.getInstance();
    }

    @Override
    public void onDestroy() {

    }
}
