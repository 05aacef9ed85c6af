/*
 * Keeps one shared registry of TVs, keyed by address, where each TVConnectInfo wraps a Netty
 * sender or a Bluetooth sender, and pushes shop queue state to those TVs. The constructor
 * registers the instance with EventBus, and the subscriber methods run on the main thread,
 * reacting to connect, disconnect, logout, queue, call, stop-call and voice-package events. Most
 * of these events hand a synchronized send loop to SingleBackService.handleEvent, and the loop
 * writes only to entries marked connected. TVs enter the map through updateOrInsert, which copies
 * display settings from any entry with the same TV model. Calling release undoes the EventBus
 * registration.
 */
package com.dianping.horai.old.tvconnect;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.constants.CheckoutCallPackageEvent;
import com.dianping.horai.base.constants.HDSettingsRefreshEvent;
import com.dianping.horai.base.constants.QueueData;
import com.dianping.horai.base.constants.StopCallVoiceEvent;
import com.dianping.horai.base.constants.TVData;
import com.dianping.horai.base.dataservice.QueueDataEvent;
import com.dianping.horai.base.dataservice.QueueLogoutEvent;
import com.dianping.horai.base.dataservice.QueueVoiceData;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.SingleBackService;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.ITVDataSender;
import com.dianping.horai.base.model.ITVReply;
import com.dianping.horai.base.model.MediaInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.common.BusinessUtilKt;
import com.dianping.horai.old.BluetoothChatManager;
import com.dianping.horai.old.TVConnectInfo;
import com.dianping.horai.old.tvconnect.datagetter.DefaultTVDataGetter;
import com.dianping.horai.old.tvconnect.datagetter.ITVDataGetter;
import com.dianping.horai.old.tvconnect.sender.BlueToothTVDataSender;
import com.dianping.horai.old.tvconnect.sender.NettyTVDataSender;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TVConnectManager {

    /**
     * Shared getter whose in-call list onQueueAction edits; onEvent clears the same instance's
     * cache on logout.
     */
    private ITVDataGetter onTVDataListener = DefaultTVDataGetter.getInstance();

    private static TVConnectManager instance;

    /**
     * Entries are keyed by the address each TVConnectInfo reports; onDisConnect looks them up with
     * the event's IP address, and every send loop below skips null values.
     */
    private HashMap<String, TVConnectInfo> tvConnectInfos = new HashMap<>();

    /**
     * Cached pool that creates threads on demand and reuses them; only exec submits tasks to it.
     */
    private ExecutorService executor;

    // 使用单例模式
    public static TVConnectManager getInstance() {
        // The first call creates the instance, and creating it registers it with EventBus.
        if (instance == null) {
            instance = new TVConnectManager();
        }
        return instance;
    }

    /**
     * Registration happens here, so every instance built with new also receives events until
     * release is called.
     */
    public TVConnectManager() {
        try {
            EventBus.getDefault().register(this);
            executor = Executors.newCachedThreadPool();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null runnable is ignored, and any rejection or error from the pool is swallowed, so the
     * caller gets no signal that the task did not run.
     */
    public void exec(Runnable runnable) {
        if (runnable != null) {
            try {
                executor.execute(runnable);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns true at the first connected entry, and false for an empty map.
     */
    public synchronized boolean isConnected() {
        boolean connected = false;
        for (Map.Entry<String, TVConnectInfo> entry : getTvConnectInfos().entrySet()) {
            if (entry.getValue() != null && entry.getValue().isConnected()) {
                connected = true;
                break;
            }
        }
        return connected;
    }

    /**
     * Undoes the constructor's registration; after this none of the subscriber methods below is
     * called.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisConnect(TVData data) {
        // Dispatches on the event code; a new connection resends the full config to every
        // connected TV, not only to the one that just connected.
        if (data.getCode().equals("event_tv_connected")) {
            sendTVConfig();
        } else if (data.getCode().equals("event_tv_do_disconnect")) {
            // For "all", the flag is cleared before each disconnect, so hasDisConnectedOnce
            // returns false for these TVs afterwards; the entries stay in the map.
            if (data.getIpAddr().equals("all")) {
                Log.d("netty or bluet", "登出-断开连接");
                for (Map.Entry<String, TVConnectInfo> entry : tvConnectInfos.entrySet()) {
                    TVConnectInfo tvConnectInfo = entry.getValue();
                    if (tvConnectInfo != null) {
                        tvConnectInfo.setDoDisConnect(false);
                        tvConnectInfo.disConnect(tvConnectInfo.getAddress());
                    }
                }
            } else {
                Log.d("netty or bluet", "手动断开TV连接");
                // A manual disconnect of one TV marks it as disconnected on purpose, which
                // hasDisConnectedOnce then reports; an unknown address does nothing.
                TVConnectInfo remove = tvConnectInfos.get(data.getIpAddr());
                if (remove != null) {
                    getInstance().setDisConnect(remove.getAddress());
                    remove.setDoDisConnect(true);
                    remove.disConnect(remove.getAddress());
                }
            }
        } else if (data.getCode().equals("event_tv_disconnect")) {
            Log.d("netty or bluet", "非手动断开TV连接");
            // An unplanned loss marks the entry as not connected so the send loops skip it, but
            // its doDisConnect flag is left as it was.
            TVConnectInfo remove = tvConnectInfos.get(data.getIpAddr());
            if (remove != null) {
                remove.setConnected(false);
                remove.disConnect(data.getIpAddr());
            }
        } else if (data.getCode().equals("event_tv_qrcode_close")) {
            // Only when the shop config's open field is not 1 is the QR code switched off on every
            // TV, saved to file and sent as an empty QR config.
            boolean open = ShopConfigManager.getInstance().getInfoDetail().open == 1;
            if (!open) {
                for (Map.Entry<String, TVConnectInfo> entry : tvConnectInfos.entrySet()) {
                    TVConnectInfo tvConnectInfo = entry.getValue();
                    if (tvConnectInfo != null) {
                        tvConnectInfo.setQRCodeOpen(false);
                        tvConnectInfo.save2File(HoraiInitApp.getApplication());
                        tvConnectInfo.sendQRCodeConfig("");
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QueueLogoutEvent event) {
        // Logout drops the data getter's cache and leaves the TV map untouched.
        DefaultTVDataGetter.getInstance().removeCache();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueDataChange(QueueDataEvent event) {
        // The send is passed as a Runnable to SingleBackService.handleEvent; the call, stop-call
        // and package handlers below follow the same pattern.
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                sendAllData2TV();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallAction(final QueueVoiceData event) {
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                sendCallData2TV(event.voice);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopCallAction(final StopCallVoiceEvent event) {
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                sendStopCallData2TV();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckoutPackage(final CheckoutCallPackageEvent event) {
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                sendCallPackage(event.getId());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueAction(QueueData data) {
        if (data == null) {
            return;
        }
        // In-call bookkeeping is updated here, before the resend is handed off; any other code
        // goes straight to the resend.
        switch (data.getCode()) {
            case "event_tv_incall":
                onTVDataListener.addQueueToInCall(data);
                break;
            case "event_tv_skip_num":
            case "event_tv_repast":
                onTVDataListener.removeQueueFormInCall(data);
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
     * Call numbers go only to TVs that are connected and have TV calling turned on; stop-call uses
     * the same filter.
     */
    private synchronized void sendCallData2TV(String data) {
        for (Map.Entry<String, TVConnectInfo> entry : tvConnectInfos.entrySet()) {
            TVConnectInfo tvConnectInfo = entry.getValue();
            if (tvConnectInfo != null) {
                if (tvConnectInfo.isConnected() && tvConnectInfo.isTvCall()) {
                    tvConnectInfo.sendCallNum(data);
                }
            }
        }
    }

    private synchronized void sendStopCallData2TV() {
        for (Map.Entry<String, TVConnectInfo> entry : tvConnectInfos.entrySet()) {
            TVConnectInfo tvConnectInfo = entry.getValue();
            if (tvConnectInfo != null) {
                if (tvConnectInfo.isConnected() && tvConnectInfo.isTvCall()) {
                    tvConnectInfo.sendStopCallNum();
                }
            }
        }
    }

    /**
     * The voice package id goes to every connected TV, whatever its call setting.
     */
    private synchronized void sendCallPackage(long packageId) {
        for (Map.Entry<String, TVConnectInfo> entry : tvConnectInfos.entrySet()) {
            TVConnectInfo tvConnectInfo = entry.getValue();
            if (tvConnectInfo != null) {
                if (tvConnectInfo.isConnected()) {
                    tvConnectInfo.sendCallPackage(packageId);
                }
            }
        }
    }

    /**
     * Each connected TV gets the queue list and then its tips; an empty string is sent when the
     * tips are null or empty, so a cleared tip also reaches the TV.
     */
    private synchronized void sendAllData2TV() {
        for (Map.Entry<String, TVConnectInfo> entry : tvConnectInfos.entrySet()) {
            TVConnectInfo tvConnectInfo = entry.getValue();
            if (tvConnectInfo != null) {
                if (tvConnectInfo.isConnected()) {
                    tvConnectInfo.sendQueueInfoList();
                    if (!TextUtils.isEmpty(tvConnectInfo.getTips())) {
                        tvConnectInfo.sendTips(tvConnectInfo.getTips());
                    } else {
                        tvConnectInfo.sendTips("");
                    }
                    Log.d("netty or bluet", "同步排队订单");
                }
            }
        }
    }

    /**
     * The order for each TV is orientation, voice package, QR URL (empty when its QR switch is
     * off), recommended content, then media; media is requested with sendEmpty false, so an empty
     * list sends nothing.
     */
    private synchronized void sendTVConfig() {
        for (Map.Entry<String, TVConnectInfo> entry : tvConnectInfos.entrySet()) {
            TVConnectInfo tvConnectInfo = entry.getValue();
            if (tvConnectInfo != null) {
                if (tvConnectInfo.isConnected()) {
                    tvConnectInfo.sendConfig(String.valueOf(tvConnectInfo.getOrientation()));
                    tvConnectInfo.sendCallPackage(ShopConfigManager.getInstance().getCustomVoicePackageId());
                    tvConnectInfo.sendQRCodeConfig(tvConnectInfo.isQRCodeOpen() ? ShopConfigManager.getInstance().getInfoDetail().url : "");
                    sendDPContent(tvConnectInfo);
                    sendAllMeidaInfo(tvConnectInfo, false);
                    Log.d("netty or bluet", "横竖屏，字幕，扫码取号开关，优质内容");
                }
            }
        }
    }

    public synchronized void sendDPContent(TVConnectInfo tv) {
        // The shop's recommend info is serialised with Gson and sent along with this TV's content
        // switch and the shop URL; an empty JSON string skips the send.
        String json = AppContext.getGson().toJson(ShopConfigManager.getInstance().getShopRecommandInfo());
        if (!TextUtils.isEmpty(json)) {
            tv.sendRecommand(tv.isOpenDPContent(), json, ShopConfigManager.getInstance().getInfoDetail().url);
        }
    }

    public synchronized void sendAllMeidaInfo(final TVConnectInfo tvConnectInfo, final boolean sendEmpty) {
        if (tvConnectInfo == null) return;
        // The sorted media list arrives through a callback; a non-empty list is always sent with
        // status 0, and a null or empty list is sent only when sendEmpty is true.
        BusinessUtilKt.getSortedAllListSyncCache(tvConnectInfo, new ValueCallback<List<MediaInfo>>() {
            @Override
            public void onReceiveValue(List<MediaInfo> filterList) {
                if (filterList != null && !filterList.isEmpty()) {
                    sendMediaInfos2TV(tvConnectInfo, 0, filterList);
                } else if (sendEmpty) {
                    sendMediaInfos2TV(tvConnectInfo, 0, filterList);
                }
            }
        });
    }

    public synchronized void sendMediaInfos2TV(TVConnectInfo tvConnectInfo, int status, List<MediaInfo> medias) {
        // The status is passed through unchanged, and the media list is serialised with the Gson
        // from CommonUtilsKt.
        tvConnectInfo.sendVideoInfos(status, CommonUtilsKt.myGson().toJson(medias));
    }

    public void broadCastShopInfo() {
        // Sends nothing unless at least one TV is connected and the shop name is non-empty; what
        // it then sends is the queue list and the tips.
        boolean connected = isConnected();
        if (!connected || TextUtils.isEmpty(ShopConfigManager.getInstance().getShopName())) {
            return;
        }
        sendAllData2TV();
    }

    public void sendShopInfo(TVConnectInfo info) {
        if (info == null) {
            return;
        }
        info.sendShopInfoTo2TV();
    }

    public TVConnectInfo updateOrInsert(String key, int type) {
        // Passing null for both the connection state and the reply leaves an existing entry's
        // state unchanged.
        return updateOrInsert(key, type, null, null);
    }

    public synchronized TVConnectInfo updateOrInsert(String key, Integer type, Boolean isConnected, ITVReply iTvReply) {
        TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(key);
        if (tvConnectInfo == null) {
            ITVDataSender sender;
            // Type 0 gets a Netty sender; any other type gets a Bluetooth sender bound to the key,
            // so updateOrInsert(addr, 1) creates a Bluetooth entry.
            if (type == 0) {
                sender = new NettyTVDataSender();
            } else {
                sender = new BlueToothTVDataSender(key);
            }
            if (iTvReply != null) {
                sender.setReply(iTvReply);
            }
            tvConnectInfo = new TVConnectInfo(key, sender, type);
            // The recommended-content switch is set only when a connection state is given, and
            // checkIsSameModelTV may then overwrite it from a TV of the same model.
            if (isConnected != null) {
                tvConnectInfo.setConnected(isConnected);
                tvConnectInfo.setOpenDPContent(BusinessUtilKt.hasDPContent());
            }
            // The entry is inserted before the model check, so that check's loop also meets the
            // new entry itself.
            TVConnectManager.getInstance().addNewTv(tvConnectInfo);
            checkIsSameModelTV(tvConnectInfo);
        } else {
            if (iTvReply != null) {
                tvConnectInfo.getItvDataSender().setReply(iTvReply);
            }
            if (isConnected != null) {
                tvConnectInfo.setConnected(isConnected);
            }
            checkIsSameModelTV(tvConnectInfo);
        }
        return tvConnectInfo;
    }

    /**
     * Copies the QR switch, tips, orientation and content switch from every entry whose model
     * matches, and two null models also match; the loop includes target itself, so with several
     * matches the last one in HashMap order wins.
     */
    public void checkIsSameModelTV(TVConnectInfo target) {
        if (target == null) {
            return;
        }
        if (tvConnectInfos == null || tvConnectInfos.isEmpty()) {
            return;
        }
        for (Map.Entry<String, TVConnectInfo> entry : tvConnectInfos.entrySet()) {
            TVConnectInfo item = entry.getValue();
            if (item != null && TextUtils.equals(item.getTvmodel(), target.getTvmodel())) {
                target.setQRCodeOpen(item.isQRCodeOpen());
                target.setTips(item.getTips());
                target.setOrientation(item.getOrientation());
                target.setOpenDPContent(item.isOpenDPContent());
            }
        }
        // The update event is posted whenever the map is non-empty, even if no model matched.
        EventBus.getDefault().post(new TVData("event_tv_update", "", "", false));
    }

    public synchronized void addNewTv(TVConnectInfo tvConnectInfo) {
        // Keyed by the entry's own address, so a second entry with the same address replaces the
        // first.
        tvConnectInfos.put(tvConnectInfo.getAddress(), tvConnectInfo);
    }

    public TVConnectInfo getTV(String key) {
        return tvConnectInfos.get(key);
    }

    public synchronized void remove(TVConnectInfo tvConnectInfo) {
        // Removes by the entry's address; the overload below removes by a raw key.
        tvConnectInfos.remove(tvConnectInfo.getAddress());
    }

    /**
     * Marks a known TV as disconnected on purpose; an unknown address is ignored.
     */
    public void setDisConnect(String address) {
        TVConnectInfo tv = getInstance().getTV(address);
        if (tv != null) {
            tv.setDoDisConnect(true);
        }
    }

    /**
     * Returns false both for an unknown address and for a TV whose flag was never set or was
     * cleared by the disconnect-all path.
     */
    public boolean hasDisConnectedOnce(String address) {
        TVConnectInfo tv = getInstance().getTV(address);
        if (tv != null) {
            return tv.isDoDisConnect();
        }
        return false;
    }

    public synchronized void remove(String key) {
        tvConnectInfos.remove(key);
    }

    /**
     * Returns the live map, so callers that iterate it share state with the send loops.
     */
    public HashMap<String, TVConnectInfo> getTvConnectInfos() {
        return tvConnectInfos;
    }

    /**
     * Counts the entries marked connected, using each entry's own flag.
     */
    public int getConnectedTVCount() {
        int count = 0;
        for (Map.Entry<String, TVConnectInfo> entry : tvConnectInfos.entrySet()) {
            TVConnectInfo item = entry.getValue();
            if (item != null) {
                if (item.isConnected()) {
                    count++;
                }
            }
        }
        return count;
    }

    public synchronized void removeAllDisConnectIP() {
        // Removing through the iterator lets entries be dropped during the loop without a
        // ConcurrentModificationException.
        for (Iterator<Map.Entry<String, TVConnectInfo>> iterator = tvConnectInfos.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, TVConnectInfo> next = iterator.next();
            TVConnectInfo tvConnectInfo = next.getValue();
            if (tvConnectInfo != null) {
                // Type 0 entries are judged by their own flag, type 1 entries by
                // BluetoothChatManager for their address, and entries of other types are kept.
                if (tvConnectInfo.getType() == 0 && !tvConnectInfo.isConnected()) {
                    iterator.remove();
                }
                if (tvConnectInfo.getType() == 1 && !BluetoothChatManager.isConnected(tvConnectInfo.getAddress())) {
                    iterator.remove();
                }
            }
        }
        // Both events are posted even when nothing was removed.
        EventBus.getDefault().post(new TVData("event_tv_bluetooth_status_changed", "", "", true));
        EventBus.getDefault().post(new HDSettingsRefreshEvent());
    }
}
