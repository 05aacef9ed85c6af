/*
 * Starts app-wide services on the app lifecycle. Its constructor registers it with AppLifeManager
 * under the "common" key. onStart creates several manager singletons, starts the heartbeat service
 * and hands voice-pack, shop-authority and printer setup to IdleHandler. onDestroy stops the
 * heartbeat.
 */
package com.dianping.horai.manager;

import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.IManagerLife;
import com.dianping.horai.base.utils.IdleHandler;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.common.BusinessUtilKt;
import com.dianping.horai.old.QueueLanNeterManager;
import com.dianping.horai.provider.PosDeviceConnectManager;
import com.dianping.horai.provider.TVDeviceConnectManager;
import com.dianping.horai.service.HeartBeatService;

/**
 * 如果不归属于某一业务模块的服务可以注册到这里
 */
public class ServiceLifeManager implements IManagerLife {

    private static ServiceLifeManager instance;

    public static ServiceLifeManager getInstance() {
        if (instance == null) {
            instance = new ServiceLifeManager();
        }
        return instance;
    }

    public ServiceLifeManager() {
        AppLifeManager.getInstance().registerService("common", this);
    }

    @Override
    public void onStart() {
        // Calling getInstance is enough here, because constructors such as BluetoothAudioManager's
        // and SyncOrderPromotionManager's register their own listeners.
        BluetoothAudioManager.getInstance();
        PosDeviceConnectManager.Companion.getInstance();
        TVDeviceConnectManager.getInstance();
        QueueLanNeterManager.getInstance();
        SyncOrderPromotionManager.getInstance();
        DeviceStatusManager.Companion.getInstance();
        HeartBeatService.Companion.start(AppContext.application);
        // These three steps run through IdleHandler instead of inline in onStart.
        IdleHandler.handle(() -> {
            checkVoice();
            BusinessUtilKt.getShopAuthority();
            HoraiInitApp.getInstance().getPrinterService().initPrinterService();
        });

    }

    @Override
    public void onDestroy() {
        HeartBeatService.Companion.stop(AppContext.application);
    }

    private void checkVoice(){
        // The first lambda is the failure path, which shows a toast on the top activity; the
        // second, for success, does nothing. Both return null because the Kotlin callbacks expect
        // a return value.
        BusinessUtilKt.getCustomVoiceInfo(() -> {
            HoraiToastUtil.showShort(AppLifeManager.getInstance().getTopActivity(), "叫号语音包获取失败，请检查网络后重试");
            return null;
        }, () -> {
            return null;
        });
    }
}
