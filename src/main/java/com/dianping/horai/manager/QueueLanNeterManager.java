/*
 * Relays queue events from the EventBus to the LAN server, so that connected clients and TV
 * screens get queue data, broadcast data and call voices. init starts ServerLanNeter with the
 * default server-action listener, data listener and TV connection, then registers this object as a
 * subscriber. Only the server's init callback sets isInited, and onDestroy unregisters and logs
 * out only when that flag is true. Subscribers run on the main thread, but queue data is gathered
 * and sent on SingleBackService's background thread.
 */
package com.dianping.horai.manager;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.constants.BroadcastUpdateEvent;
import com.dianping.horai.dataservice.AllDataEvent;
import com.dianping.horai.dataservice.BroadcastDataEvent;
import com.dianping.horai.dataservice.QueueDataEvent;
import com.dianping.horai.dataservice.QueueLogoutEvent;
import com.dianping.horai.dataservice.QueueVoiceData;
import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.utils.lannet.ServerLanNeter;
import com.dianping.horai.utils.lannet.business.BroadcastOption;
import com.dianping.horai.utils.lannet.business.OnDataListener;
import com.dianping.horai.utils.lannet.business.OnServerHandleActionListener;
import com.dianping.horai.utils.multilogin.DefaultDataListener;
import com.dianping.horai.utils.multilogin.DefaultServerHandleActionListener;
import com.dianping.horai.utils.multilogin.IMultiLoginConfig;
import com.dianping.horai.utils.tvconnect.DefaultTVConnect;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc 排队业务相关lanNet
 */

public class QueueLanNeterManager {

    private static QueueLanNeterManager instance;

    private QueueLanNeterManager() {

    }

    public static QueueLanNeterManager getInstance() {
        if (instance == null) {
            instance = new QueueLanNeterManager();
        }
        return instance;
    }

    /**
     * Changed only by the init callback in initService and by onDestroy. init itself never sets
     * it, so calling init again before the callback reports success runs initService again.
     */
    private boolean isInited = false;

    public void init() {
        if (!isInited) {
            // 如果还没有初始化 那么就进行lanNet相关初始化
            initService();
            // eventBus注册
            try{
                // Registering a subscriber that is already registered makes EventBus throw; the
                // catch keeps init from failing in that case.
                EventBus.getDefault().register(this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void onDestroy() {
        if (isInited) {
            // 已初始化时 先注销eventBus 再断开连接
            EventBus.getDefault().unregister(this);
            // Unregistering first means no event handler can reach the server after logout has
            // started.
            ServerLanNeter.getInstance().logout(0);
            isInited = false;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueVoice(QueueVoiceData vioceData) {
        // A null event or empty voice text sends nothing.
        if (vioceData != null && !TextUtils.isEmpty(vioceData.voice)) {
            ServerLanNeter.getInstance().playCallNum(0, vioceData.voice);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueDataChange(QueueDataEvent event) {

        // Collecting all queue data may be slow, so it runs on the single background thread. That
        // thread also keeps successive broadcasts in the order the events arrived.
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                ServerLanNeter.getInstance().broadcastQueueData(
                        0,
                        ServerLanNeter.getInstance().getOnDataListener().getAllQueueData());
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllDataChange(AllDataEvent event) {
        ServerLanNeter.getInstance().broadcastAllData(
                0,
                ServerLanNeter.getInstance().getOnDataListener().getAllData());

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastChange(BroadcastDataEvent event) {
        // Repeat count and interval are read from the broadcast settings each time the event
        // fires, so setting changes apply to the next broadcast.
        ServerLanNeter.getInstance().playBroadcast(
                1,
                new BroadcastOption(
                        1,
                        ShopConfigManager.getInstance().getBroadcastSetting().repeat,
                        ShopConfigManager.getInstance().getBroadcastSetting().repeatInterval)
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BroadcastUpdateEvent event) {
        ServerLanNeter.getInstance().broadcastBroadcastData(
                0,
                ServerLanNeter.getInstance().getOnDataListener().getAllBroadcastData());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QueueLogoutEvent event) {
        ServerLanNeter.getInstance().logout(0);
    }

    private void initService() {
        ServerLanNeter.getInstance().init(new ServerLanNeter.OnInitStateListener() {
            @Override
            public void onInit(boolean isInit) {
               // A false result leaves isInited false, so onDestroy skips its cleanup and a later
               // init tries again.
               isInited = isInit;
            }

            @Override
            public void onClientConnected(int clientType, String ipRemove, String ipLocal, String currentTime) {
                Log.d("remoteIp", "onClientConnected: " + ipRemove);
            }

            @Override
            public void updateAppVersion() {
            }
        }, new IMultiLoginConfig() {
            @Override
            public OnServerHandleActionListener getOnServerHandleActionListener() {
                return DefaultServerHandleActionListener.getInstance();
            }

            @Override
            public OnDataListener getOnDataListener() {
                return DefaultDataListener.getInstance();
            }

        }, DefaultTVConnect.getInstance());
    }
}
