/*
 * Tracks new-style TV devices reported by LocalConnectManager and pushes shop, config, call and
 * template data to them through each device's TVDeviceDataProvider. init registers connect and
 * message listeners. onConnect stores devices of type 1 keyed by IP, remembers the address and
 * sends all data, and a reconnect resends it. AppLifeManager drives onStart and onDestroy, which
 * subscribe to EventBus call, stop-call, checkout and disconnect events. When not logged in as a
 * client, onStart also searches for devices and reconnects the last IP and Bluetooth MAC. Call
 * events are handed to SingleBackService and fanned out to devices under the instance lock.
 */
package com.dianping.horai.provider;

import android.text.TextUtils;

import com.dianping.edmobile.bluetoothserver.listener.BluetoothServerCallback;
import com.dianping.horai.base.constants.CheckoutCallPackageEvent;
import com.dianping.horai.base.constants.StopCallVoiceEvent;
import com.dianping.horai.base.constants.TVActionEvent;
import com.dianping.horai.base.constants.TVData;
import com.dianping.horai.base.dataservice.QueueVoiceData;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.IManagerLife;
import com.dianping.horai.base.manager.SingleBackService;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.CtvConfig;
import com.dianping.horai.base.model.CtvDevice;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.IpUtilKt;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.horai.localconnect.LocalConnectManager;
import com.dianping.horai.localconnect.core.DeviceInfo;
import com.dianping.horai.localconnect.core.OnConnectListener;
import com.dianping.horai.old.BluetoothChatManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.google.gson.reflect.TypeToken;

public class TVDeviceConnectManager implements IManagerLife {
    private static TVDeviceConnectManager instance;

    /**
     * Keyed by the IP given to onConnect. Entries are removed only by onDestroy's clear, so a
     * disconnected device stays here with its connected flag false.
     */
    private Map<String, TVDeviceInfo> tvDevices = new HashMap<>();
    /**
     * Optional receiver for message types 5007 and 5009; while it is null, those messages are
     * dropped.
     */
    private TVDeviceConnectManager.OnCtvListener onCtvListener;

    public TVDeviceConnectManager() {
        // Registers with AppLifeManager so that onStart and onDestroy get called, then installs
        // the LocalConnectManager listeners.
        AppLifeManager.getInstance().register(this);
        init();
    }

    public static TVDeviceConnectManager getInstance() {
        synchronized (TVDeviceConnectManager.class) {
            if (instance == null) {
                instance = new TVDeviceConnectManager();
            }
        }
        return instance;
    }

    public void init() {
        LocalConnectManager.getInstance().registerConnectListener("TVDeviceConnectManager", new OnConnectListener() {
            @Override
            public void onConnect(String ip) {
                if (TextUtils.isEmpty(ip)) {
                    return;
                }

                // On the first connect from an IP, only devices of type 1 are accepted; unknown
                // IPs and other types are ignored.
                if (!tvDevices.containsKey(ip)) {
                    DeviceInfo deviceInfo = LocalConnectManager.getInstance().getDevice(ip);
                    if (deviceInfo == null) {
                        return;
                    }

                    if (deviceInfo.getDeviceType() != 1) {
                        return;
                    }
                    CommonUtilsKt.sendNovaCodeLog(TVDeviceConnectManager.class, "device connect", AppContext.getGson().toJson(deviceInfo));
                    TVDeviceInfo tvDeviceInfo = new TVDeviceInfo(ip);
                    tvDeviceInfo.setDeviceInfo(deviceInfo);
                    tvDeviceInfo.setTVDeviceConfig(tvDeviceInfo.getTVDeviceConfig());
                    tvDeviceInfo.setDeviceDataProvider(new TVDeviceDataProvider());
                    tvDevices.put(ip, tvDeviceInfo);
                    // Saves the device's remote address as tv_ip, which broadCastServer reads to
                    // reconnect on the next start.
                    PreferencesUtils.putString(CommonUtilsKt.app(), "tv_ip", deviceInfo.getRemoteAddress());
                    sendAllData2TV(tvDeviceInfo);
                } else {
                    // A known IP reconnecting is marked connected again and gets the full data set
                    // resent.
                    TVDeviceInfo tvDeviceInfo = getTVDevice(ip);
                    if (tvDeviceInfo == null) {
                        return;
                    }
                    tvDeviceInfo.getDeviceInfo().setConnected(true);
                    sendAllData2TV(tvDeviceInfo);
                }
            }

            @Override
            public void onDisConnect(String ip) {
                if (TextUtils.isEmpty(ip)) {
                    return;
                }
                TVDeviceInfo tvDeviceInfo = getTVDevice(ip);
                if (tvDeviceInfo != null) {
                    // The entry is kept and only flagged, so getConnectDevices leaves it out while
                    // getDevices still returns it.
                    tvDeviceInfo.getDeviceInfo().setConnected(false);
                }
            }

            @Override
            public void onConnectError(String ip, String message) {
                CommonUtilsKt.sendNovaCodeLog(TVDeviceConnectManager.class, "onConnectError", message);
            }
        });
        // Dispatches by type. 5007 parses a CtvConfig, 4004 sends the TV version to that address,
        // and 5009 parses a CtvDevice list; other types are ignored.
        LocalConnectManager.getInstance().registerMessageListener("TVDeviceConnectManager", (address, type, obj) -> {
            switch (type) {
                case 5007:
                    if (onCtvListener != null) {
                        CtvConfig config = AppContext.getGson().fromJson(obj, CtvConfig.class);
                        onCtvListener.onLogin(config);
                    }
                    break;
                case 4004:
                    sendTVVersionInfo(address);
                    break;
                case 5009:
                    if (onCtvListener != null) {
                        List<CtvDevice> devices = AppContext.getGson().fromJson(obj, new TypeToken<List<CtvDevice>>() {
                        }.getType());
                        onCtvListener.onFindDevices(devices);
                    }

                    break;
                default:
                    break;
            }
        });
    }


    @Override
    public void onStart() {
        try {
            // The register call is wrapped because EventBus throws on a subscriber that is already
            // registered, and a repeated onStart must not abort the device search.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Searching and reconnecting happen only when the shop is not logged in as a client.
        if (!ShopConfigManager.getInstance().isClientLogin()) {
            broadCastServer();
        }
    }

    @Override
    public void onDestroy() {
        // Forgets all devices, drops every type-1 connection, posts a disconnect-all TVData event,
        // then stops receiving events.
        tvDevices.clear();
        LocalConnectManager.getInstance().disConnectByType(1);
        EventBus.getDefault().post(new TVData("event_tv_do_disconnect", "", "all", false));
        EventBus.getDefault().unregister(this);
    }

    /**
     * 查找设备，并重连上次连接的 TV（IP 与蓝牙）
     */
    private void broadCastServer() {
        // Discovery starts first. Reconnects follow only for a stored tv_ip that passes isboolIp,
        // and for a non-empty last Bluetooth MAC.
        LocalConnectManager.getInstance().startFindDevices();

        String ip = PreferencesUtils.getString(CommonUtilsKt.app(), "tv_ip");
        if (!TextUtils.isEmpty(ip) && IpUtilKt.isboolIp(ip)) {
            LocalConnectManager.getInstance().connect(ip);
        }

        String mac = BluetoothChatManager.getLastMacAddress(CommonUtilsKt.app());
        if (!TextUtils.isEmpty(mac)) {
            // The Bluetooth callback ignores every result; the same MAC is also passed to
            // LocalConnectManager.connectByMacaddress.
            BluetoothChatManager.connect(mac, new BluetoothServerCallback() {
                @Override
                public void onSuccess(final String deviceAddress, String content) {

                }


                @Override
                public void onFailed(String deviceAddress, String content, String desc) {
                }

                @Override
                public void OnReceiveData(final String deviceAddress, String data) {

                }
            });
            LocalConnectManager.getInstance().connectByMacaddress(mac);
        }


    }

    public void connect(String ip) {
        LocalConnectManager.getInstance().connect(ip);
    }

    public TVDeviceInfo getTVDevice(String ip) {
        return tvDevices.get(ip);
    }

    /**
     * Scans by each device's remote address instead of the map key, returning the first match or
     * null.
     */
    public TVDeviceInfo getTVDeviceByIP(String ip) {
        for (Map.Entry<String, TVDeviceInfo> entry : tvDevices.entrySet()) {
            TVDeviceInfo tvDeviceInfo = entry.getValue();
            if (tvDeviceInfo != null && tvDeviceInfo.getDeviceInfo().getRemoteAddress().equals(ip)) {
                return tvDeviceInfo;
            }
        }
        return null;
    }

    /**
     * Sends shop info, TV config, call info and template info in that fixed order, under the
     * instance lock shared with the other synchronized senders.
     */
    private synchronized void sendAllData2TV(TVDeviceInfo tvDeviceInfo) {
        if (tvDeviceInfo == null) {
            return;
        }
        tvDeviceInfo.getDeviceDataProvider().sendShopInfo();
        tvDeviceInfo.getDeviceDataProvider().sendTVConfig();
        tvDeviceInfo.getDeviceDataProvider().sendCallInfo();
        tvDeviceInfo.getDeviceDataProvider().sendTemplateInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisConnect(TVActionEvent action) {
        // The event's uuid is used as the map key. For the "all" uuid, a device is found only if
        // one is stored under that key; otherwise the method returns here.
        TVDeviceInfo tvDeviceInfo = getTVDevice(action.getUuid());
        if (tvDeviceInfo == null) {
            return;
        }
        // Both disconnect codes end in the provider's disConnect and differ only in the log text.
        if (action.getCode().equals("event_tv_do_disconnect")) {
            if (action.getUuid().equals("all")) {
                CommonUtilsKt.sendNovaCodeLogI(TVDeviceConnectManager.class, "netty or bluet", "登出-断开连接");
                tvDeviceInfo.getDeviceDataProvider().disConnect();
            } else {
                CommonUtilsKt.sendNovaCodeLogI(TVDeviceConnectManager.class, "netty or bluet", "手动断开TV连接");
                tvDeviceInfo.getDeviceDataProvider().disConnect();
            }
        } else if (action.getCode().equals("event_tv_disconnect")) {
            CommonUtilsKt.sendNovaCodeLogI(TVDeviceConnectManager.class, "netty or bluet", "非手动断开TV连接");
            tvDeviceInfo.getDeviceDataProvider().disConnect();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallAction(QueueVoiceData event) {
        // Moves the send off the main thread into SingleBackService, capturing event.voice as the
        // call text.
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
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
                sendCallPackage();
            }
        });
    }

    /**
     * Answers a 4004 message from the device at that address; unknown addresses are ignored.
     */
    private void sendTVVersionInfo(String ip) {
        TVDeviceInfo tvDeviceInfo = getTVDevice(ip);
        if (tvDeviceInfo == null) {
            return;
        }
        tvDeviceInfo.getDeviceDataProvider().sendTVVersion();
    }

    private synchronized void sendCallData2TV(String voice) {
        for (Map.Entry<String, TVDeviceInfo> entry : tvDevices.entrySet()) {
            TVDeviceInfo tvDeviceInfo = entry.getValue();
            // Only devices whose config enables TV calling get the call text. The stop-call loop
            // below uses the same filter, while sendCallPackage sends to every device.
            if (tvDeviceInfo != null && tvDeviceInfo.getTVDeviceConfig().isTvCall()) {
                tvDeviceInfo.getDeviceDataProvider().sendCallContent(voice);
            }
        }
    }

    private synchronized void sendStopCallData2TV() {
        for (Map.Entry<String, TVDeviceInfo> entry : tvDevices.entrySet()) {
            TVDeviceInfo tvDeviceInfo = entry.getValue();
            if (tvDeviceInfo != null && tvDeviceInfo.getTVDeviceConfig().isTvCall()) {
                tvDeviceInfo.getDeviceDataProvider().sendStopCallCode();
            }
        }
    }

    private synchronized void sendCallPackage() {
        for (Map.Entry<String, TVDeviceInfo> entry : tvDevices.entrySet()) {
            TVDeviceInfo tvDeviceInfo = entry.getValue();
            if (tvDeviceInfo != null) {
                tvDeviceInfo.getDeviceDataProvider().sendCallInfo();
            }
        }
    }


    /**
     * Returns a new map holding only devices flagged connected. getDevices returns the live map
     * itself, so its callers see later changes.
     */
    public Map<String, TVDeviceInfo> getConnectDevices() {
        Map<String, TVDeviceInfo> result = new HashMap<>();
        for (Map.Entry<String, TVDeviceInfo> entry : tvDevices.entrySet()) {
            if (entry.getValue().getDeviceInfo().isConnected()) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    public Map<String, TVDeviceInfo> getDevices() {
        return tvDevices;
    }


    public interface OnCtvListener {

        void onFindDevices(List<CtvDevice> data);

        void onLogin(CtvConfig config);

    }

    /**
     * Only one listener is held, and setting a new one replaces the previous one.
     */
    public void setOnCtvListener(TVDeviceConnectManager.OnCtvListener onCtvListener) {
        this.onCtvListener = onCtvListener;
    }

    public void removeOnCtvListener() {
        this.onCtvListener = null;
    }
}
