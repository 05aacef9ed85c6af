/*
 * Keeps a registry of TV display connections keyed by address and pushes queue, call,
 * voice-package, media and settings updates to the connected TVs when EventBus events arrive.
 * Subscribers run on the main thread, and most pass the real send work to SingleBackService, where
 * the per-TV loops run while holding this instance's lock. updateOrInsert builds a TVConnectInfo
 * with a Netty sender for type 0 or a Bluetooth sender for any other type, then copies settings
 * from TVs of the same model. Disconnect events either mark a TV as manually disconnected or only
 * flag it as unconnected. removeAllDisConnectIP later drops entries whose link is gone.
 */
package com.dianping.horai.utils.tvconnect;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.dianping.horai.common.event.HDSettingsRefreshEvent;
import com.dianping.horai.constants.CheckoutCallPackageEvent;
import com.dianping.horai.constants.QueueData;
import com.dianping.horai.constants.StopCallVoiceEvent;
import com.dianping.horai.constants.TVData;
import com.dianping.horai.dataservice.QueueDataEvent;
import com.dianping.horai.dataservice.QueueLogoutEvent;
import com.dianping.horai.dataservice.QueueVoiceData;
import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.manager.SingleBackService;
import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.MediaInfo;
import com.dianping.horai.utils.BluetoothChatManager;
import com.dianping.horai.utils.BusinessUtilKt;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.utils.tvconnect.datagetter.DefaultTVDataGetter;
import com.dianping.horai.utils.tvconnect.datagetter.ITVDataGetter;
import com.dianping.horai.utils.tvconnect.sender.BlueToothTVDataSender;
import com.dianping.horai.base.model.ITVDataSender;
import com.dianping.horai.base.model.ITVReply;
import com.dianping.horai.utils.tvconnect.sender.NettyTVDataSender;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TVConnectManager {
    /**
     * Source of the in-call queue list that onQueueAction updates before each full resend.
     */
    private ITVDataGetter onTVDataListener = DefaultTVDataGetter.getInstance();

    /**
     * Keyed by each TVConnectInfo's address, an IP for Netty TVs or a device address for Bluetooth
     * TVs. Some readers, such as getTV, getConnectedTVCount and the event handlers, iterate or
     * read it without taking the lock.
     */
    private HashMap<String, TVConnectInfo> tvConnectInfos = new HashMap<>();
    /**
     * Created on the first getInstance call and shared by every caller of getInstance.
     */
    private static TVConnectManager instance;

    public TVConnectManager() {
        try {
            EventBus.getDefault().register(this);
            executor = Executors.newCachedThreadPool();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call constructs the instance, which also registers it with EventBus.
     */
    public static TVConnectManager getInstance() {
        if (instance == null) {
            instance = new TVConnectManager();
        }
        return instance;
    }

    /**
     * A cached pool starts new threads as tasks arrive and reuses idle ones, so exec never queues
     * behind a fixed thread count.
     */
    private ExecutorService executor;

    /**
     * 执行一个异步的任务。
     */
    public void exec(Runnable runnable) {
        // Null runnables are ignored. Rejections, and the failure from a null executor, are caught
        // and dropped.
        if (runnable != null) {
            try {
                executor.execute(runnable);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Returns true as soon as one entry reports connected. An empty map gives false.
     */
    public synchronized boolean isConnected() {
        boolean isConnected = false;
        Set<Map.Entry<String, TVConnectInfo>> entrySet = getTvConnectInfos().entrySet();
        for (Map.Entry<String, TVConnectInfo> entry : entrySet) {
            if (entry.getValue() != null) {
                if (entry.getValue().isConnected()) {
                    isConnected = true;
                    break;
                }
            }
        }
        return isConnected;
    }

    /**
     * Only stops event delivery; the registry and the static instance are left as they are.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisConnect(TVData tvData) {
        // "event_tv_do_disconnect" is a requested disconnect. The address "all" disconnects every
        // TV and first resets each TV's manual-disconnect flag to false.
        if (tvData.getCode().equals("event_tv_do_disconnect")) {
            if (tvData.getIpAddr().equals("all")) {
                Log.d("netty or bluet", "登出-断开连接");
                Set<Map.Entry<String, TVConnectInfo>> entrySet = tvConnectInfos.entrySet();
                for (Map.Entry<String, TVConnectInfo> entry : entrySet) {
                    TVConnectInfo tv = entry.getValue();
                    if (tv != null) {
                        tv.setDoDisConnect(false);
                        tv.disConnect(tv.getAddress());
                    }
                }
            } else {
                Log.d("netty or bluet", "手动断开TV连接");
                TVConnectInfo tvConnectInfo = tvConnectInfos.get(tvData.getIpAddr());
                if (tvConnectInfo != null) {
                    // setDisConnect and the next line both set the flag to true, so
                    // hasDisConnectedOnce returns true for this address afterwards.
                    getInstance().setDisConnect(tvConnectInfo.getAddress());
                    tvConnectInfo.setDoDisConnect(true);
                    tvConnectInfo.disConnect(tvConnectInfo.getAddress());
                }
            }
        } else if (tvData.getCode().equals("event_tv_disconnect")) {
            Log.d("netty or bluet", "非手动断开TV连接");
            TVConnectInfo tvConnectInfo = tvConnectInfos.get(tvData.getIpAddr());

            if (tvConnectInfo != null) {
                tvConnectInfo.setConnected(false);
                tvConnectInfo.disConnect(tvData.getIpAddr());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        if (event instanceof TVData) {
            TVData tvData = (TVData) event;
            if (tvData.getCode().equals("event_tv_qrcode_close")) {
                // Acts only when the shop config's open field is not 1. Each TV then gets QR
                // turned off, the change saved to file, and an empty QR config sent.
                boolean open = ShopConfigManager.getInstance().getInfoDetail().open == 1;
                if (!open) {
                    Set<Map.Entry<String, TVConnectInfo>> entrySet = tvConnectInfos.entrySet();
                    for (Map.Entry<String, TVConnectInfo> entry : entrySet) {
                        TVConnectInfo tv = entry.getValue();
                        if (tv != null) {
                            tv.setQRCodeOpen(false);
                            tv.save2File(HoraiInitApp.getApplication());
                            tv.sendQRCodeConfig("");
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QueueLogoutEvent event) {
        // On logout the default getter's cached data is dropped, so the next session does not
        // reuse it.
        DefaultTVDataGetter.getInstance().removeCache();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueDataChange(QueueDataEvent queueDataEvent) {
        // Any queue data change triggers a full resend to every connected TV, run through
        // SingleBackService rather than on the main thread.
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                sendAllData2TV();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallAction(QueueVoiceData event) {
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                // event is captured by the anonymous Runnable, so voice is read when the task
                // runs.
                sendCallData2TV(event.voice);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopCallAction(StopCallVoiceEvent event) {
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                sendStopCallData2TV();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckoutPackage(CheckoutCallPackageEvent event) {
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                sendCallPackage(event.getId());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueAction(QueueData event) {
        if (event == null)
            return;

        switch (event.getCode()) {
            case "event_tv_incall":
                onTVDataListener.addQueueToInCall(event);
                break;
            case "event_tv_repast":
            case "event_tv_skip_num":
                onTVDataListener.removeQueueFormInCall(event);

                break;
        }

        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                sendAllData2TV();
            }
        });
    }

    /**
     * Call text goes only to TVs that are connected and have tvCall enabled. sendStopCallData2TV
     * uses the same filter.
     */
    private synchronized void sendCallData2TV(String content) {
        Set<Map.Entry<String, TVConnectInfo>> entrySet = tvConnectInfos.entrySet();
        for (Map.Entry<String, TVConnectInfo> entry : entrySet) {
            TVConnectInfo tv = entry.getValue();
            if (tv != null) {
                if (tv.isConnected() && tv.isTvCall()) {
                    tv.sendCallNum(content);

                }
            }
        }
    }

    private synchronized void sendStopCallData2TV() {
        Set<Map.Entry<String, TVConnectInfo>> entrySet = tvConnectInfos.entrySet();
        for (Map.Entry<String, TVConnectInfo> entry : entrySet) {
            TVConnectInfo tv = entry.getValue();
            if (tv != null) {
                if (tv.isConnected() && tv.isTvCall()) {
                    tv.sendStopCallNum();

                }
            }
        }
    }

    /**
     * Unlike the call methods, this ignores tvCall and sends the package id to every connected TV.
     */
    private synchronized void sendCallPackage(long id) {
        Set<Map.Entry<String, TVConnectInfo>> entrySet = tvConnectInfos.entrySet();
        for (Map.Entry<String, TVConnectInfo> entry : entrySet) {
            TVConnectInfo tv = entry.getValue();
            if (tv != null) {
                if (tv.isConnected()) {
                    tv.sendCallPackage(id);
                }
            }
        }
    }

    /**
     * Full sync for each connected TV, in this order: queue list, orientation as text (orientation
     * 1 becomes "1"), tips, custom voice package id, QR URL, recommendation content, then media.
     */
    private synchronized void sendAllData2TV() {
        Set<Map.Entry<String, TVConnectInfo>> entrySet = tvConnectInfos.entrySet();
        for (Map.Entry<String, TVConnectInfo> entry : entrySet) {
            TVConnectInfo tv = entry.getValue();
            if (tv != null) {
                if (tv.isConnected()) {
                    tv.sendQueueInfoList();
                    tv.sendConfig(tv.getOrientation() + "");
                    // Missing tips are sent as "" instead of being skipped, so the TV always
                    // receives a tips value.
                    if (!TextUtils.isEmpty(tv.getTips())) {
                        tv.sendTips(tv.getTips());
                    } else {
                        tv.sendTips("");
                    }

                    tv.sendCallPackage(ShopConfigManager.getInstance().getCustomVoicePackageId());
                    // Sends the shop URL only when this TV has QR open, otherwise an empty string.
                    tv.sendQRCodeConfig(tv.isQRCodeOpen() ? ShopConfigManager.getInstance().getInfoDetail().url : "");

                    //同步点评内容
                    sendDPContent(tv);

                    //同步优质内容
                    sendAllMeidaInfo(tv, false);

                    Log.d("netty or bluet", "同步排队订单、叫号数据，横竖屏，字幕，扫码取号开关，优质内容");
                }
            }
        }
    }

    /**
     * Serializes the shop recommendation info with Gson and sends nothing when the JSON string is
     * empty. Whether the TV shows the content comes from its own isOpenDPContent flag.
     */
    public synchronized void sendDPContent(TVConnectInfo tv) {
        String recommandInfo = HoraiInitApp.getGson().toJson(ShopConfigManager.getInstance().getShopRecommandInfo());
        if (!TextUtils.isEmpty(recommandInfo)) {
            tv.sendRecommand(tv.isOpenDPContent(), recommandInfo, ShopConfigManager.getInstance().getInfoDetail().url);
        }
    }

    /**
     * sendEmpty decides whether a null or empty media list is still sent. sendAllData2TV passes
     * false, so a full sync only sends media when there is some. A null TV is ignored.
     */
    public synchronized void sendAllMeidaInfo(TVConnectInfo tvConnectInfo, boolean sendEmpty) {
        if (tvConnectInfo != null) {
            BusinessUtilKt.getSortedAllListSyncCache(tvConnectInfo, new ValueCallback<List<MediaInfo>>() {
                @Override
                public void onReceiveValue(List<MediaInfo> value) {
                    if (!(value == null || value.isEmpty())) {
                        sendMediaInfos2TV(tvConnectInfo, 0, value);

                    } else {
                        if (sendEmpty) {
                            sendMediaInfos2TV(tvConnectInfo, 0, value);
                        }
                    }
                }
            });
        }
    }


    /**
     * dataType is passed to the sender unchanged; both callers in this file pass 0.
     */
    public synchronized void sendMediaInfos2TV(TVConnectInfo tvConnectInfo, int dataType, List<MediaInfo> lastMedia) {
        String videosJson = CommonUtilsKt.myGson().toJson(lastMedia);

        tvConnectInfo.sendVideoInfos(dataType, videosJson);
    }


    /**
     * 广播店铺名称等信息
     */
    public void broadCastShopInfo() {
        // Runs only when at least one TV is connected and the shop name is non-empty, and then
        // sends the whole data set, not only the shop info.
        if (isConnected()) {
            if (!TextUtils.isEmpty(ShopConfigManager.getInstance().getShopName())) {
                sendAllData2TV();
            }
        }
    }


    /**
     * A null TV is ignored.
     */
    public void sendShopInfo(TVConnectInfo tvConnectInfo) {
        if (tvConnectInfo != null) {
            tvConnectInfo.sendShopInfoTo2TV();
        }
    }

    /**
     * 更新或者添加一个TV链接信息
     */
    public TVConnectInfo updateOrInsert(String address, int type) {
        // Passing null for connected state and reply leaves an existing entry's state as it is,
        // and a new entry keeps TVConnectInfo's default connected state.
        return TVConnectManager.this.updateOrInsert(address, type, null, null);
    }

    /**
     * 更新或者添加一个TV链接信息
     */
    public synchronized TVConnectInfo updateOrInsert(String address, Integer type, Boolean isConnected,
                                                     ITVReply reply) {
        //查询原队列中有无该IP地址
        TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(address);
        // New address: build a sender, wrap it, register it, then copy settings from TVs of the
        // same model.
        if (tvConnectInfo == null) {
            ITVDataSender tvDataSender;

            // Type 0 selects Netty; any other value, such as 1, selects Bluetooth bound to this
            // address.
            if (type == 0) {
                tvDataSender = new NettyTVDataSender();
            } else {
                tvDataSender = new BlueToothTVDataSender(address);

            }
            if (reply != null)
                tvDataSender.setReply(reply);
            tvConnectInfo = new TVConnectInfo(address, tvDataSender, type);
            // DP content is initialised from hasDPContent only when the caller gives a connected
            // state; otherwise it keeps TVConnectInfo's default.
            if (isConnected != null) {
                tvConnectInfo.setConnected(isConnected);
                tvConnectInfo.setOpenDPContent(BusinessUtilKt.hasDPContent());
            }
            // Added before the model check, so the loop in checkIsSameModelTV also visits this TV
            // itself.
            TVConnectManager.getInstance().addNewTv(tvConnectInfo);


            checkIsSameModelTV(tvConnectInfo);
        } else {

            // Existing address: only a non-null reply or a non-null connected state is applied,
            // and the entry object itself is kept.
            if (reply != null)
                tvConnectInfo.getItvDataSender().setReply(reply);
            if (isConnected != null) {
                tvConnectInfo.setConnected(isConnected);

            }

            checkIsSameModelTV(tvConnectInfo);
        }
        return tvConnectInfo;
    }

    /**
     * Copies QR, tips, orientation and DP content from every entry whose model string matches;
     * TextUtils.equals treats two null models as equal. Matches are visited in HashMap order and
     * the last one wins, and the TV itself is one of the entries. Returns early without posting
     * for a null argument or an empty map; otherwise it always posts event_tv_update.
     */
    public void checkIsSameModelTV(TVConnectInfo tvConnectInfo) {
        if (tvConnectInfo == null) {
            return;
        }

        if (tvConnectInfos == null || tvConnectInfos.isEmpty()) {
            return;
        }

        Set<Map.Entry<String, TVConnectInfo>> entrySet = tvConnectInfos.entrySet();
        for (Map.Entry<String, TVConnectInfo> entry : entrySet) {
            TVConnectInfo tv = entry.getValue();

            if (tv != null) {

                if (TextUtils.equals(tv.getTvmodel(), tvConnectInfo.getTvmodel())) {
                    //是同一型号的tv

                    tvConnectInfo.setQRCodeOpen(tv.isQRCodeOpen());
                    tvConnectInfo.setTips(tv.getTips());
                    tvConnectInfo.setOrientation(tv.getOrientation());
                    tvConnectInfo.setOpenDPContent(tv.isOpenDPContent());
                }

            }
        }

        EventBus.getDefault().post(new TVData("event_tv_update", "", "", false));
    }

    /**
     * An entry already stored under the same address is replaced.
     */
    public synchronized void addNewTv(TVConnectInfo tvConnectInfo) {
        tvConnectInfos.put(tvConnectInfo.getAddress(), tvConnectInfo);
    }

    public TVConnectInfo getTV(String address) {
        return tvConnectInfos.get(address);
    }


    public synchronized void remove(TVConnectInfo tvConnectInfo) {
        tvConnectInfos.remove(tvConnectInfo.getAddress());
    }

    public void setDisConnect(String address) {
        TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(address);
        if (tvConnectInfo != null) {
            tvConnectInfo.setDoDisConnect(true);
        }
    }

    /**
     * Returns the manual-disconnect flag, or false when the address is unknown.
     */
    public boolean hasDisConnectedOnce(String address) {

        TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(address);
        if (tvConnectInfo != null) {
            return tvConnectInfo.isDoDisConnect();
        }

        return false;
    }

    public synchronized void remove(String address) {
        tvConnectInfos.remove(address);
    }

    public HashMap<String, TVConnectInfo> getTvConnectInfos() {
        return tvConnectInfos;
    }

    /**
     * Counts non-null connected entries without taking the lock; an empty map gives 0.
     */
    public int getConnectedTVCount() {

        int count = 0;
        Set<Map.Entry<String, TVConnectInfo>> entrySet = tvConnectInfos.entrySet();
        for (Map.Entry<String, TVConnectInfo> entry : entrySet) {
            TVConnectInfo tv = entry.getValue();

            if (tv != null && tv.isConnected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Entries are removed through the iterator so the map can be changed while it is iterated.
     * Both status events are posted even when nothing was removed.
     */
    public synchronized void removeAllDisConnectIP() {
        Set<Map.Entry<String, TVConnectInfo>> entrySet = tvConnectInfos.entrySet();

        Iterator<Map.Entry<String, TVConnectInfo>> it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry<String, TVConnectInfo> entry = it.next();
            TVConnectInfo tv = entry.getValue();
            if (tv != null) {
                // Type 0 entries are pruned by their own connected flag, type 1 entries by
                // BluetoothChatManager's live check, and entries of any other type are kept.
                if (tv.getType() == 0) {
                    if (!tv.isConnected()) {
                        it.remove();
                    }
                }

                if (tv.getType() == 1) {
                    if (!BluetoothChatManager.isConnected(tv.getAddress())) {
                        it.remove();
                    }
                }
            }
        }

        EventBus.getDefault().post(new TVData("event_tv_bluetooth_status_changed", "", "", true));
        EventBus.getDefault().post(new HDSettingsRefreshEvent());

    }
}
