/*
 * Lifecycle hook for the local service that registers with AppLifeManager when built and, on
 * start, creates the queue and sync manager singletons.
 */
package com.dianping.horai.localservice;

import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.IManagerLife;

public class LocalLifeManager implements IManagerLife {

    private static LocalLifeManager instance;

    public static LocalLifeManager getInstance() {
        if (instance == null) {
            instance = new LocalLifeManager();
        }
        return instance;
    }

    public LocalLifeManager() {
        AppLifeManager.getInstance().registerService("localservice", this);
    }

    @Override
    public void onStart() {
        // Only the getter calls matter: QueueServiceManager's constructor registers it and creates
        // the queue data provider.
        QueueServiceManager.getInstance();
        // 初始化同步管理器
        SyncManager.Companion.getInstance();
    }

    @Override
    public void onDestroy() {
    }
}
