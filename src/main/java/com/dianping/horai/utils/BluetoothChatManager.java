/*
 * Keeps a static list of BluetoothChatService connections to TVs, creating one per connect
 * attempt, and turns each connection's JSON messages into TVConnectManager updates and EventBus
 * events. connect returns early for addresses that sent data within 60 seconds. Otherwise it
 * starts a new service whose callbacks register the TV on success, drop the service on failure and
 * dispatch incoming message codes. The last connected device and a comma-separated list of
 * connected addresses are kept in the "bluetoothConnectedAddressList" preferences file.
 * restoreBluetoothInterval replays that list on a 20-second timer whose ticks run on the Android
 * main thread, after first clearing dead services.
 */
package com.dianping.horai.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.edmobile.bluetoothserver.BluetoothServerDevice;
import com.dianping.edmobile.bluetoothserver.BluetoothServerLog;
import com.dianping.edmobile.bluetoothserver.bluetoothchat.BluetoothChatService;
import com.dianping.edmobile.bluetoothserver.listener.BluetoothServerCallback;
import com.dianping.edmobile.bluetoothserver.utils.BluetoothServerUtils;
import com.dianping.edmobile.bluetoothserver.utils.PrinterLog;
import com.dianping.horai.common.event.HDSettingsRefreshEvent;
import com.dianping.horai.constants.TVData;
import com.dianping.horai.dataservice.QueueDataEvent;
import com.dianping.horai.dataservice.TvBluetoothConnectedEvent;
import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.model.LastConnectDevice;
import com.dianping.horai.model.TVMedias;
import com.dianping.horai.utils.tvconnect.DefaultTVConnect;
import com.dianping.horai.utils.tvconnect.TVConnectInfo;
import com.dianping.horai.utils.tvconnect.TVConnectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BluetoothChatManager {

    /**
     * Holds every service created by getNewBluetoothChatService, connected or not, until remove
     * drops it.
     */
    private static List<BluetoothChatService> chatServiceList = new ArrayList<>();
    public static final String CONNECTION_END_STR = "[connection_end]";//连接结束分割标志

    /**
     * Static and shared by all services. Each connect call that gets past the isConnected check
     * clears it, so a second TV's attempt re-arms the event.
     */
    private static boolean isSendTvBluetoothConnectedEvent = false;//本次连接是否已发送过电视蓝牙连接事件
    private static Subscription restoreBluetoothSubscription;
    /**
     * Stays null until restoreLastConnectTV finds both a saved name and a saved MAC, or
     * saveLastConnectTV runs.
     */
    public static LastConnectDevice lastConnectDevice;


    /**
     * Sends the Bluetooth library's info and error logs to the app's code log, then loads the
     * saved last device into lastConnectDevice.
     */
    public static void init() {
        BluetoothServerLog.setCodeLogListener(new BluetoothServerLog.BluetoothLogListener() {
            @Override
            public void i(Class clazz, String tag, String msg) {
                CommonUtilsKt.sendNovaCodeLogI(clazz, tag, msg);
            }

            @Override
            public void e(Class clazz, String tag, String msg) {
                CommonUtilsKt.sendNovaCodeLog(clazz, tag, msg);
            }
        });
        restoreLastConnectTV(HoraiInitApp.getApplication());
    }


    //供遍历使用，
    public static List<BluetoothChatService> getChatServiceList() {
        // Returns the backing list itself. Anyone who removes an entry inside a for-each loop must
        // stop iterating at once, as remove(String) and the 1004 handler do with break.
        return chatServiceList;
    }

    /**
     * Builds a new list on each call, keeping only services whose hasConnectedDevice is true. The
     * local name hides the static field.
     */
    public static List<BluetoothChatService> getConnectedChatServiceList() {
        List<BluetoothChatService> chatServiceList = new ArrayList<>();
        for (BluetoothChatService bluetoothChatService : BluetoothChatManager.getChatServiceList()) {
            if (bluetoothChatService.hasConnectedDevice()) {
                chatServiceList.add(bluetoothChatService);
            }
        }

        return chatServiceList;
    }


    /**
     * The service is started before it is added. Each connect attempt calls this, so repeated
     * failures must go through remove or the list keeps growing.
     */
    public static BluetoothChatService getNewBluetoothChatService() {
        BluetoothChatService bluetoothChatService = new BluetoothChatService(CONNECTION_END_STR);
        bluetoothChatService.start();

        chatServiceList.add(bluetoothChatService);
        return bluetoothChatService;
    }

    /**
     * The auto-disconnect flag is set before stop, so the service has it during shutdown. Every
     * caller in this file passes false.
     */
    public static void remove(BluetoothChatService bluetoothChatService, boolean isAutoDisconnect) {
        bluetoothChatService.setAutoDisconnect(isAutoDisconnect);
        bluetoothChatService.stop();//释放资源
        chatServiceList.remove(bluetoothChatService);
    }


    /**
     * Matches by MAC address and returns the first match. Services with no connected device yet
     * are skipped, and null means no match.
     */
    public static BluetoothChatService getBluetoothChatService(BluetoothServerDevice bluetoothServerDevice) {

        for (BluetoothChatService bluetoothChatService : BluetoothChatManager.getChatServiceList()) {
            BluetoothServerDevice connectedDevice = bluetoothChatService.getConnectedDevice();
            if (connectedDevice != null && connectedDevice.getBluetoothDeivce().getAddress().equals(bluetoothServerDevice.getBluetoothDeivce().getAddress())) {
                return bluetoothChatService;
            }
        }

        return null;
    }

    /**
     * Returns 0 when no service holds this device; otherwise the service's own state code.
     */
    public static int getBluetoothDeivceState(BluetoothServerDevice bluetoothServerDevice) {
        BluetoothChatService bluetoothChatService = BluetoothChatManager.getBluetoothChatService(bluetoothServerDevice);
        if (bluetoothChatService != null) {
            return bluetoothChatService.getState();
        }
        return 0;
    }

    //超过 60 秒未收到数据的连接视为未连接
    public static boolean isConnected(String macAddress) {

        // The first connected service with a matching address decides the result. Example: its
        // last data 45 s ago gives true, 61 s ago gives false, even if a later service for the
        // same address is fresher.
        for (BluetoothChatService bluetoothChatService : BluetoothChatManager.getConnectedChatServiceList()) {
            if (bluetoothChatService != null && bluetoothChatService.getConnectedDevice() != null &&
                    bluetoothChatService.getConnectedDevice().getBluetoothDeivce() != null &&
                    bluetoothChatService.getConnectedDevice().getBluetoothDeivce().getAddress().equals(macAddress)) {
                long lastReceiveDataTime = bluetoothChatService.getLastReceiveDataTime();
                if ((System.currentTimeMillis() - lastReceiveDataTime) <= 60 * 1000) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }


    //遍历清理断开链接的 service（状态 3、2 视为已连接或连接中）
    public static void clearDisconnectedService() {
        // The size is read again on every pass because remove shrinks the list during the loop.
        for (int i = 0; i < BluetoothChatManager.getChatServiceList().size(); i++) {
            BluetoothChatService bluetoothChatService = BluetoothChatManager.getChatServiceList().get(i);
            if (bluetoothChatService != null && bluetoothChatService.getState() != BluetoothChatService.STATE_CONNECTED && bluetoothChatService.getState() != BluetoothChatService.STATE_CONNECTING) {
                BluetoothChatManager.remove(bluetoothChatService, false);
                // Stepping back keeps the index on the element that has just shifted into the
                // removed slot.
                i--;
                // The device is read after the service is stopped and removed. Its TV entry is
                // dropped by MAC only if the service still reports a device.
                BluetoothServerDevice connectedDevice = bluetoothChatService.getConnectedDevice();
                if (connectedDevice != null) {
                    TVConnectManager.getInstance().remove(connectedDevice.getBluetoothDeivce().getAddress());
                }
            }
        }
    }

    public static void connect(final String address, final BluetoothServerCallback mConnectCallBack) {
        CommonUtilsKt.sendNovaCodeLogI(BluetoothChatManager.class, "connect", address);
        // For a live address, success is reported with an empty name and no new service is opened.
        // This stops restore ticks from duplicating connections to TVs that are still sending
        // data.
        if (BluetoothChatManager.isConnected(address)) {
            CommonUtilsKt.sendNovaCodeLogI(BluetoothChatManager.class, "connect already connected", address);
            if (mConnectCallBack != null) {
                mConnectCallBack.onSuccess("", address);
            }
            return;
        }
        // Cleared before the connection exists, so the first 1002 reply on this attempt posts
        // TvBluetoothConnectedEvent.
        isSendTvBluetoothConnectedEvent = false;
        BluetoothDevice bluetoothDevice = BluetoothServerUtils.getBluetoothDevice(address);
        // When no BluetoothDevice is returned for the address, nothing is created and the callback
        // is never called.
        if (bluetoothDevice != null) {
            BluetoothServerDevice bluetoothServerDevice = new BluetoothServerDevice(bluetoothDevice);
            final BluetoothChatService bluetoothChatService = BluetoothChatManager.getNewBluetoothChatService();
            CommonUtilsKt.sendNovaCodeLogI(BluetoothChatManager.class, "connect start", address);
            bluetoothServerDevice.connect(bluetoothChatService, new BluetoothServerCallback() {

                @Override
                public void onFailed(final String bluetoothDeviceName, final String bluetoothDeviceMac, String result) {
                    CommonUtilsKt.sendNovaCodeLogI(BluetoothChatManager.class, "connect onFailed", address + " " + result);
                    // The failed service is stopped and removed so the next connect or restore
                    // tick starts fresh instead of reusing it.
                    BluetoothChatManager.remove(bluetoothChatService, false);//释放资源
                    EventBus.getDefault().post(new HDSettingsRefreshEvent());
                    if (mConnectCallBack != null) {
                        mConnectCallBack.onFailed(bluetoothDeviceName, bluetoothDeviceMac, "连接失败，请检查蓝牙设备是否正常开启");
                    }
                }

                @Override
                public void onSuccess(final String bluetoothDeviceName, final String bluetoothDeviceMac) {
                    CommonUtilsKt.sendNovaCodeLogI(BluetoothChatManager.class, "connect onSuccess", address);
                    PrinterLog.d();
                    // The TV is registered first so that the getTV calls on the next lines find an
                    // entry.
                    TVConnectManager.getInstance().updateOrInsert(bluetoothDeviceMac, 1,
                            true, null);

                    TVConnectManager.getInstance().getTV(bluetoothDeviceMac).setTvName(bluetoothDeviceName);
                    TVConnectManager.getInstance().getTV(bluetoothDeviceMac).sendShopInfoTo2TV();

                    if (mConnectCallBack != null) {
                        mConnectCallBack.onSuccess("", bluetoothDeviceMac);
                    }

                    // Saving happens after the caller's callback. Empty names or MACs are ignored
                    // by saveLastConnectTV.
                    BluetoothChatManager.saveLastConnectTV(HoraiInitApp.getApplication(), bluetoothDeviceName, bluetoothDeviceMac);

                }

                @Override
                public void OnReceiveData(String data, String address) {
                    Log.d("wy", "read " + data);
                    try {
                        JSONObject json = new JSONObject(data);

                        // optInt gives 0 when "code" is missing. That matches no case, so such
                        // messages are ignored.
                        int code = json.optInt("code");
                        switch (code) {
                            case 1002://电视已连接
                                if (!isSendTvBluetoothConnectedEvent) {
                                    EventBus.getDefault().post(new TvBluetoothConnectedEvent(address));
                                    isSendTvBluetoothConnectedEvent = true;
                                }

                                TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().getTV(address);
                                if (tvConnectInfo != null) {
                                    // The model name comes from tvInfo.name, and versionCode
                                    // defaults to 0 when absent. The UI events are posted only
                                    // when the TV is registered.
                                    JSONObject jsonTvInfo = json.optJSONObject("tvInfo");
                                    String tvName = jsonTvInfo.optString("name");
                                    int versionCode = jsonTvInfo.optInt("versionCode", 0);
                                    tvConnectInfo.setVersionCode(versionCode);
                                    tvConnectInfo.setTvmodel(tvName);
                                    tvConnectInfo.sendQueueInfoList();
                                    TVConnectManager.getInstance().checkIsSameModelTV(tvConnectInfo);
                                    EventBus.getDefault().post(new TVData("event_tv_bluetooth_status_changed", "", "", true));
                                    EventBus.getDefault().post(new HDSettingsRefreshEvent());
                                    EventBus.getDefault().post(new QueueDataEvent());
                                }
                                break;

                            case 2010://电视断开
                                // The TV entry is removed by address, but the chat service itself
                                // stays in the list until clearDisconnectedService sees it is no
                                // longer connected.
                                TVConnectManager.getInstance().remove(address);
                                EventBus.getDefault().post(new HDSettingsRefreshEvent());//解绑设备，更新设置页
                                EventBus.getDefault().post(new TVData("event_tv_disconnect", "", address, true));
                                break;

                            case 2016://电视上报本地媒体
                                // Gson parses the whole raw message into TVMedias, not just one
                                // field.
                                TVMedias tvMedias = HoraiInitApp.getGson().fromJson(data, TVMedias.class);
                                DefaultTVConnect.getInstance().onTVReceiveTVLocalMedia(address, null, tvMedias);
                                break;

                            case 2006://电视请求排队信息
                                // Any exception here, including one thrown when no TV is
                                // registered for the address, is caught and logged below.
                                TVConnectManager.getInstance().getTV(address).sendQueueInfoList();
                                break;

                            case 1004://电视已被其他设备连接
                                EventBus.getDefault().post(new TVData("event_tv_connect_in_use", "", address, false));
                                // Only the first service for this address is stopped and removed,
                                // then the loop breaks. After that, failure is reported to the
                                // caller.
                                for (BluetoothChatService bluetoothChatService : BluetoothChatManager.getChatServiceList()) {
                                    if (bluetoothChatService != null && bluetoothChatService.getConnectedDevice() != null &&
                                            bluetoothChatService.getConnectedDevice().getBluetoothDeivce().getAddress().equals(address)) {
                                        BluetoothChatManager.remove(bluetoothChatService, false);//释放资源
                                        TVConnectManager.getInstance().removeAllDisConnectIP();
                                        break;
                                    }
                                }
                                if (mConnectCallBack != null) {
                                    mConnectCallBack.onFailed("", address, "连接失败，已有其他设备连接");
                                }
                                break;
                        }
                    } catch (Exception e) {
                        // The log keeps the raw message and the full stack trace for diagnosis.
                        CommonUtilsKt.sendNovaCodeLog(BluetoothChatManager.class, "tv 蓝牙数据 json 解析失败", "data = " + data + " exception = " + CommonUtilsKt.stackTraceToString(e));
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    //释放具体链接
    public static void remove(String address) {
        // Removes only the first service bound to this address. The break is required because
        // remove edits the list being iterated.
        for (BluetoothChatService bluetoothChatService : BluetoothChatManager.getChatServiceList()) {
            if (bluetoothChatService != null && bluetoothChatService.getConnectedDevice() != null && bluetoothChatService.getConnectedDevice().getBluetoothDeivce().getAddress().equals(address)) {
                BluetoothChatManager.remove(bluetoothChatService, false);//释放资源
                break;
            }
        }
    }


    private static void restoreLastConnectTV(Context context) {
        // A null context or a missing name or MAC leaves lastConnectDevice as it was.
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("bluetoothConnectedAddressList",
                    Context.MODE_PRIVATE);
            String name = sharedPreferences.getString("lastDeviceName", "");
            String mac = sharedPreferences.getString("lastDeviceMac", "");
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mac)) {
                lastConnectDevice = new LastConnectDevice();
                lastConnectDevice.name = name;
                lastConnectDevice.mac = mac;
            }
        }
    }

    public static void saveLastConnectTV(Context context, String name, String mac) {
        // Empty values or a null context leave both the preferences and the field unchanged.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mac) || context == null) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("bluetoothConnectedAddressList",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lastDeviceName", name);
        editor.putString("lastDeviceMac", mac);
        // apply writes in the background. The field is set right away, so readers see the new
        // device without waiting for the write.
        editor.apply();
        lastConnectDevice = new LastConnectDevice();
        lastConnectDevice.name = name;
        lastConnectDevice.mac = mac;
    }

    public static void saveConnectedDevice(Context context) {
        // Example: two connected addresses A and B build "A,B," and the saved value is "A,B". With
        // none, a single "," is appended, so the saved value is an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        for (BluetoothChatService bluetoothChatService : BluetoothChatManager.getConnectedChatServiceList()) {
            String address = bluetoothChatService.getConnectedDevice().getBluetoothDeivce().getAddress();
            stringBuilder.append(address).append(",");
        }
        if (stringBuilder.length() == 0) {
            stringBuilder.append(",");
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("bluetoothConnectedAddressList",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("addressList", stringBuilder.substring(0, stringBuilder.length() - 1));
        editor.apply();
        CommonUtilsKt.sendNovaCodeLogI(BluetoothChatManager.class, "saveConnectedDevice", stringBuilder.toString());
    }


    public static void restoreConnectedDevice(Context context, final BluetoothServerCallback mConnectCallBack) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("bluetoothConnectedAddressList",
                Context.MODE_PRIVATE);
        String addressList = sharedPreferences.getString("addressList", "");
        // An empty stored value splits into one empty element, which still passes through connect.
        String[] addressArray = addressList.split(",");
        for (String address : addressArray) {
            // connect returns early for addresses that are still live, so calling this repeatedly
            // only retries dead or missing links.
            connect(address, mConnectCallBack);
        }
        CommonUtilsKt.sendNovaCodeLogI(BluetoothChatManager.class, "restoreConnectedDevice", addressList);
    }


    //每 20 秒清理断开的连接并重连已保存的设备，已在订阅中时不重复订阅
    public static void restoreBluetoothInterval(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("bluetoothConnectedAddressList",
                Context.MODE_PRIVATE);
        String addressList = sharedPreferences.getString("addressList", "");
        if (!TextUtils.isEmpty(addressList)) {
            // A running timer is kept, so repeated calls do not stack timers. A finished one is
            // replaced by a new subscription.
            if (restoreBluetoothSubscription == null || restoreBluetoothSubscription.isUnsubscribed()) {
                // The first tick fires immediately and then every 20 s. Because of observeOn, the
                // list cleanup and reconnects run on the main thread. An error ends the stream and
                // marks it unsubscribed, so the next call restarts it.
                restoreBluetoothSubscription = Observable.interval(0, 20, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                BluetoothChatManager.clearDisconnectedService();
                                BluetoothChatManager.restoreConnectedDevice(CommonUtilsKt.app(), null);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
            }
        }
    }

    public static void unsubscribeBluetoothInterval() {
        // Does nothing when no timer was ever started or it has already stopped.
        if (restoreBluetoothSubscription != null && !restoreBluetoothSubscription.isUnsubscribed()) {
            restoreBluetoothSubscription.unsubscribe();
        }
    }
}
