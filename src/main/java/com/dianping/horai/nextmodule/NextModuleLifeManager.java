/*
 * Hooks this module into the app lifecycle. Constructing the singleton registers it with
 * AppLifeManager under "nextmodule". onStart then runs the SDK setup chain and creates the
 * ConnectPosManager singleton.
 */
package com.dianping.horai.nextmodule;

import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.IManagerLife;
import com.dianping.horai.nextmodule.connect.ConnectPosManager;

public class NextModuleLifeManager implements IManagerLife {

    private static NextModuleLifeManager instance;

    public static NextModuleLifeManager getInstance() {
        if (instance == null) {
            instance = new NextModuleLifeManager();
        }
        return instance;
    }

    public NextModuleLifeManager() {
        AppLifeManager.getInstance().registerService("nextmodule", this);
    }

    @Override
    public void onStart() {
        NextSDKInit.initDeviceSDK();
        //初始化自动连接管理
        ConnectPosManager.getInstance();
    }

    @Override
    public void onDestroy() {

    }
}
