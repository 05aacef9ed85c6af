/*
 * Starts the LAN server ServerLanNeter and relays app EventBus events to it, such as queue data,
 * call-number voice, broadcast settings and logout. The private constructor registers the single
 * instance with AppLifeManager, which then drives onStart() and onDestroy(). onStart() begins
 * initialization and subscribes to events; isInited changes only when ServerLanNeter reports its
 * init result, and it controls whether later starts and teardown take effect.
 */
package com.dianping.horai.old;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.base.constants.BroadcastUpdateEvent;
import com.dianping.horai.base.dataservice.AllDataEvent;
import com.dianping.horai.base.dataservice.BroadcastDataEvent;
import com.dianping.horai.base.dataservice.QueueDataEvent;
import com.dianping.horai.base.dataservice.QueueLogoutEvent;
import com.dianping.horai.base.dataservice.QueueVoiceData;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.IManagerLife;
import com.dianping.horai.base.manager.SingleBackService;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.localconnect.core.BroadcastOption;
import com.dianping.horai.old.lannet.ServerLanNeter;
import com.dianping.horai.old.lannet.business.OnDataListener;
import com.dianping.horai.old.lannet.business.OnServerHandleActionListener;
import com.dianping.horai.old.lannet.data.IMultiLoginConfig;
import com.dianping.horai.old.multilogin.DefaultDataListener;
import com.dianping.horai.old.multilogin.DefaultServerHandleActionListener;
import com.dianping.horai.old.tvconnect.DefaultTVConnect;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QueueLanNeterManager implements IManagerLife {

    private static QueueLanNeterManager instance;
    /**
     * Set only from the onInit callback, so until init reports success, each onStart() calls
     * initService() again.
     */
    private boolean isInited = false;

    /**
     * Creating the instance also registers it for lifecycle callbacks, so the first getInstance()
     * call starts the lifecycle link.
     */
    public static QueueLanNeterManager getInstance() {
        if (instance == null) {
            instance = new QueueLanNeterManager();
        }
        return instance;
    }

    private QueueLanNeterManager() {
        AppLifeManager.getInstance().register(this);
    }

    @Override
    public void onStart() {
        if (isInited) {
            return;
        }
        initService();
        try {
            // EventBus throws when an object registers twice, and onStart() can run again before
            // init succeeds; this check, plus the catch, keeps repeat starts from failing.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown happens only after a successful init: the manager unsubscribes, logs the server
        // out and clears the flag so a later onStart() runs initService() again.
        if (isInited) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            ServerLanNeter.getInstance().logout(0);
            isInited = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueVoice(QueueVoiceData data) {
        // Null data or an empty voice string is ignored.
        if (data != null && !TextUtils.isEmpty(data.voice)) {
            ServerLanNeter.getInstance().playCallNum(0, data.voice);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueDataChange(QueueDataEvent data) {
        // Gathering every queue entry and broadcasting it runs through SingleBackService rather
        // than inline in this main-thread handler.
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                ServerLanNeter.getInstance().broadcastQueueData(0, ServerLanNeter.getInstance().getOnDataListener().getAllQueueData());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllDataChange(AllDataEvent data) {
        ServerLanNeter.getInstance().broadcastAllData(0, ServerLanNeter.getInstance().getOnDataListener().getAllData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastChange(BroadcastDataEvent data) {
        // The repeat count and interval come from the current broadcast settings each time an
        // event arrives, so changes to those settings apply to the next broadcast.
        ServerLanNeter.getInstance().playBroadcast(1, new BroadcastOption(1, ShopConfigManager.getInstance().getBroadcastSetting().repeat, ShopConfigManager.getInstance().getBroadcastSetting().repeatInterval));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BroadcastUpdateEvent data) {
        ServerLanNeter.getInstance().broadcastBroadcastData(0, ServerLanNeter.getInstance().getOnDataListener().getAllBroadcastData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QueueLogoutEvent data) {
        ServerLanNeter.getInstance().logout(0);
    }

    private void initService() {
        ServerLanNeter.getInstance().init(new ServerLanNeter.OnInitStateListener() {
            @Override
            public void onInit(boolean b) {
                Log.d("remoteIp", "onInit: " + b);
                // The init result, success or failure, becomes isInited, which decides whether
                // onStart() is skipped later and whether onDestroy() does anything.
                isInited = b;
            }

            @Override
            public void onClientConnected(int state, String remoteIp, String clientName, String clientInfo) {
                Log.d("remoteIp", "onClientConnected: " + remoteIp);
            }

            @Override
            public void updateAppVersion() {
            }
        }, new IMultiLoginConfig() {
            @Override
            public OnServerHandleActionListener getOnServerHandleActionListener() {
                // The action and data listeners are shared singletons; getOnDataListener() on
                // ServerLanNeter supplies the data that the event handlers above broadcast.
                return DefaultServerHandleActionListener.getInstance();
            }

            @Override
            public OnDataListener getOnDataListener() {
                return DefaultDataListener.getInstance();
            }
        }, DefaultTVConnect.getInstance());
    }

}
