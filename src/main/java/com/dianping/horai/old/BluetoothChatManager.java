/*
 * Tracks one Bluetooth chat service per TV connection in a shared static list, and routes
 * connection results and incoming JSON messages to TVConnectManager and EventBus events. connect()
 * creates and starts a service, registers it in the list and hands it to the device; the callbacks
 * then update TV state, persist the last device or drop the service again. Known addresses are
 * kept in one SharedPreferences file, under "addressList" for reconnection and
 * "lastDeviceName"/"lastDeviceMac" for the last device. restoreBluetoothInterval() repeats
 * clearDisconnectedService() then restoreConnectedDevice() every 20 seconds until
 * unsubscribeBluetoothInterval() is called.
 */
package com.dianping.horai.old;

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
import com.dianping.horai.base.constants.HDSettingsRefreshEvent;
import com.dianping.horai.base.constants.TVData;
import com.dianping.horai.base.dataservice.QueueDataEvent;
import com.dianping.horai.base.dataservice.TvBluetoothConnectedEvent;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.model.LastConnectDevice;
import com.dianping.horai.base.model.TVMedias;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.old.tvconnect.DefaultTVConnect;
import com.dianping.horai.old.tvconnect.TVConnectManager;
import com.google.gson.Gson;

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
     * Holds every service from getNewBluetoothChatService() until remove() drops it, whether or
     * not it is connected.
     */
    private static List<BluetoothChatService> chatServiceList = new ArrayList<>();
    /**
     * Kept so restoreBluetoothInterval() never starts a second timer while one is running, and so
     * unsubscribeBluetoothInterval() can stop it.
     */
    private static Subscription restoreBluetoothSubscription;
    public static final String CONNECTION_END_STR = "[connection_end]";

    public static List<BluetoothChatService> getChatServiceList() {
        // Returns the live list, not a copy, so a caller that changes it changes this manager's
        // state.
        return chatServiceList;
    }

    /**
     * Builds a new list each call, so callers may remove services from chatServiceList while
     * looping over the result.
     */
    public static List<BluetoothChatService> getConnectedChatServiceList() {
        List<BluetoothChatService> result = new ArrayList<>();
        for(BluetoothChatService bluetoothChatService : chatServiceList) {
            if (bluetoothChatService.hasConnectedDevice()) {
                result.add(bluetoothChatService);
            }
        }
        return result;
    }

    public static BluetoothChatService getNewBluetoothChatService() {
        // The end marker is handed to each new service, and the service is started before it is
        // added to the list.
        BluetoothChatService bluetoothChatService = new BluetoothChatService(CONNECTION_END_STR);
        bluetoothChatService.start();
        chatServiceList.add(bluetoothChatService);
        return bluetoothChatService;
    }

    public static void remove(BluetoothChatService bluetoothChatService, boolean isDisConnect) {
        // The flag is set before stop() so the service has it while stopping; removal from the
        // list comes last.
        bluetoothChatService.setAutoDisconnect(isDisConnect);
        bluetoothChatService.stop();
        chatServiceList.remove(bluetoothChatService);
    }

    // 获取连接的蓝牙服务
    public static BluetoothChatService getBluetoothChatService(BluetoothServerDevice bluetoothServerDevice) {

        // Matches by the MAC address of the connected device and skips services that have no
        // connected device; returns null when nothing matches.
        for(BluetoothChatService bluetoothChatService : chatServiceList) {
            BluetoothServerDevice tmpDevice = bluetoothChatService.getConnectedDevice();
            if (tmpDevice != null && tmpDevice.getBluetoothDeivce().getAddress().equals(bluetoothServerDevice.getBluetoothDeivce().getAddress())) {
                return bluetoothChatService;
            }

        }
        return null;
    }

    public static int getBluetoothDeivceState(BluetoothServerDevice bluetoothServerDevice) {
        BluetoothChatService bluetoothChatService = getBluetoothChatService(bluetoothServerDevice);
        if (bluetoothChatService != null) {
            return bluetoothChatService.getState();
        } else {
            // 0 is what callers get when no service matches the device.
            return 0;
        }
    }

    /**
     * Connected means two things: the service reports a connected device with this address, and
     * data arrived from it within the last 60,000 ms. For example, last data 45 s ago gives true,
     * but 61 s ago gives false, so connect() opens a fresh service even though the old one still
     * counts as connected.
     */
    public static boolean isConnected(String address) {
        for (BluetoothChatService bluetoothChatService : getConnectedChatServiceList()) {
            if (bluetoothChatService != null && bluetoothChatService.getConnectedDevice() != null && bluetoothChatService.getConnectedDevice().getBluetoothDeivce() != null) {
                if (bluetoothChatService.getConnectedDevice().getBluetoothDeivce().getAddress().equals(address)) {
                    // is connected
                    // 比较最后一次收到数据的时间和当前时间
                    return CommonUtilsKt.currentTimeMillis() - bluetoothChatService.getLastReceiveDataTime() <= 60_000;
                }
            }
        }
        return false;
    }

    /**
     * Null until restoreLastConnectTV() finds both a stored name and MAC, or saveLastConnectTV()
     * stores a new pair.
     */
    public static LastConnectDevice lastConnectDevice;

    /**
     * Routes the Bluetooth library's info and error logs into the app's code logging, then loads
     * the last connected device using the application context.
     */
    public static void init() {
        BluetoothServerLog.setCodeLogListener(new BluetoothServerLog.BluetoothLogListener() {
            @Override
            public void i(Class tClass, String title, String content) {
                CommonUtilsKt.sendNovaCodeLogI(tClass, title, content);
            }

            @Override
            public void e(Class tClass, String title, String content) {
                CommonUtilsKt.sendNovaCodeLog(tClass, title, content);
            }
        });
        restoreLastConnectTV(AppContext.application);
    }

    public static void clearDisconnectedService() {

        for (int i = 0; i < chatServiceList.size(); i++) {
            BluetoothChatService bluetoothChatService = chatServiceList.get(i);
            // Services that are CONNECTED or CONNECTING stay; any other state is stopped and
            // removed without the auto-disconnect flag, and its TV entry is dropped from
            // TVConnectManager.
            if (bluetoothChatService != null && bluetoothChatService.getState() != BluetoothChatService.STATE_CONNECTED && bluetoothChatService.getState() != BluetoothChatService.STATE_CONNECTING) {
                remove(bluetoothChatService, false);
                // the list shrank, so the next element now sits at index i
                i--;

                BluetoothServerDevice bluetoothServerDevice = bluetoothChatService.getConnectedDevice();
                if (bluetoothServerDevice != null) {

                    TVConnectManager.getInstance().remove(bluetoothServerDevice.getBluetoothDeivce().getAddress());
                }
            }
        }
    }

    // 发送过一次 TvBluetoothConnectedEvent 后置为 true, 每次发起新连接时置为 false, 保证该事件只发送一次
    private static boolean isSendTvBluetoothConnectedEvent = false;

    /**
     * 连接蓝牙
     * @param address
     * @param mConnectCallBack
     */
    public static void connect(String address, final BluetoothServerCallback mConnectCallBack) {
        // A recent-data check comes first, so a call for a live connection only reports success
        // through the callback, with an empty device name, and opens nothing new.
        CommonUtilsKt.sendNovaCodeLogI(BluetoothChatManager.class, "connect", address);
        // 如果已连接，就不进行连接操作了
        if (isConnected(address)) {
            CommonUtilsKt.sendNovaCodeLogI(BluetoothChatManager.class, "connect already connected", address);
            if (mConnectCallBack != null) {
                mConnectCallBack.onSuccess("", address);
            }
            return;
        }

        // Reset before each new attempt; because the flag is static it is shared by every
        // connection, not kept per device.
        isSendTvBluetoothConnectedEvent = false;
        // When no BluetoothDevice is returned for the address, the method ends without calling the
        // callback.
        BluetoothDevice bluetoothDevice = BluetoothServerUtils.getBluetoothDevice(address);
        if (bluetoothDevice != null) {
            BluetoothServerDevice bluetoothServerDevice = new BluetoothServerDevice(bluetoothDevice);
            final String address2 = address;
            final BluetoothChatService bluetoothChatService = BluetoothChatManager.getNewBluetoothChatService();
            CommonUtilsKt.sendNovaCodeLogI(BluetoothChatManager.class, "connect start", address);
            bluetoothServerDevice.connect(bluetoothChatService, new BluetoothServerCallback() {
                @Override
                public void onFailed(String scanChar, String macAddress, String content) {
                    CommonUtilsKt.sendNovaCodeLogI(BluetoothChatManager.class, "connect onFailed", address2 + " " + content);
                    // A failed attempt is taken out of the list at once, so failures never build
                    // up, and the settings screen is told to refresh.
                    BluetoothChatManager.remove(bluetoothChatService, false);

                    EventBus.getDefault().post(new HDSettingsRefreshEvent());

                    if (mConnectCallBack != null) {
                        mConnectCallBack.onFailed(scanChar, macAddress, "连接失败，请检查蓝牙设备是否正常开启");
                    }
                }

                @Override
                public void onSuccess(String deviceName, String deviceAddress) {
                    CommonUtilsKt.sendNovaCodeLogI(BluetoothChatManager.class, "connect onSuccess", address);
                    PrinterLog.d();
                    // Registers the TV in TVConnectManager before getTV() is used on the next two
                    // lines, and the caller's callback runs before the device is saved as the last
                    // connection.
                    TVConnectManager.getInstance().updateOrInsert(deviceAddress, 1, true, null);
                    TVConnectManager.getInstance().getTV(deviceAddress).setTvName(deviceName);
                    TVConnectManager.getInstance().getTV(deviceAddress).sendShopInfoTo2TV();
                    if (mConnectCallBack != null) {
                        mConnectCallBack.onSuccess("", deviceAddress);
                    }

                    saveLastConnectTV(AppContext.application, deviceName, deviceAddress);

                }

                @Override
                public void OnReceiveData(String data, String deviceAddress) {
                    Log.d("wy", "read " + data);
                    try {
                        // Each message is a JSON object whose integer "code" picks the branch; a
                        // missing code reads as 0 and matches no branch.
                        JSONObject dataObj = new JSONObject(data);
                        int code = dataObj.optInt("code");
                        if (code == 1002) {

                            // 设置为已经蓝牙连接 TV
                            if (!isSendTvBluetoothConnectedEvent) {
                                // Posted only on the first code-1002 message after connect() reset
                                // the flag, so repeated 1002 messages do not post it again.
                                EventBus.getDefault().post(new TvBluetoothConnectedEvent(deviceAddress));
                                isSendTvBluetoothConnectedEvent = true;
                            }

                            // 获取 tv 机型
                            TVConnectInfo connectInfo = TVConnectManager.getInstance().getTV(deviceAddress);

                            if (connectInfo != null) {
                                // The "tvInfo" object supplies the model name and the version
                                // code, which defaults to 0 if absent. Both are stored before the
                                // queue list is sent and the same-model check runs.
                                JSONObject infoObj = dataObj.optJSONObject("tvInfo");
                                String model = infoObj.optString("name");
                                int versionCode = infoObj.optInt("versionCode", 0);
                                connectInfo.setVersionCode(versionCode);
                                connectInfo.setTvmodel(model);
                                connectInfo.sendQueueInfoList();

                                TVConnectManager.getInstance().checkIsSameModelTV(connectInfo);

                                EventBus.getDefault().post(new TVData("event_tv_bluetooth_status_changed", "", "", true));

                                EventBus.getDefault().post(new HDSettingsRefreshEvent());

                                EventBus.getDefault().post(new QueueDataEvent());
                            }
                        } else if (code == 1004) {
                            // Code 1004 posts an in-use event, removes this device's service,
                            // clears the disconnected IP entries and reports failure to the
                            // caller.
                            EventBus.getDefault().post(new TVData("event_tv_connect_in_use", "", deviceAddress, false));
                            for (BluetoothChatService bluetoothChatService : BluetoothChatManager.getChatServiceList()) {
                                if (bluetoothChatService != null && bluetoothChatService.getConnectedDevice() != null) {
                                    if (bluetoothChatService.getConnectedDevice().getBluetoothDeivce().getAddress().equals(deviceAddress)) {
                                        BluetoothChatManager.remove(bluetoothChatService, false);
                                        TVConnectManager.getInstance().removeAllDisConnectIP();
                                        // Breaking right after remove() matters: going on with a
                                        // for-each over the list it just shrank would throw
                                        // ConcurrentModificationException.
                                        break;
                                    }
                                }
                            }
                            if (mConnectCallBack != null) {
                                mConnectCallBack.onFailed("", deviceAddress, "连接失败，已有其他设备连接");
                            }
                            return;
                        } else if (code == 2016) {
                            Gson gson = AppContext.getGson();
                            // For code 2016 the whole message, not a sub-object, is parsed as
                            // TVMedias.
                            TVMedias tvMedias = gson.fromJson(data, TVMedias.class);
                            DefaultTVConnect.getInstance().onTVReceiveTVLocalMedia(deviceAddress, null, tvMedias);
                        } else if (code == 2010) {
                            // 断开连接
                            TVConnectManager.getInstance().remove(deviceAddress);
                            EventBus.getDefault().post(new HDSettingsRefreshEvent());
                            EventBus.getDefault().post(new TVData("event_tv_disconnect", "", deviceAddress, true));
                        } else if (code == 2006) {
                            // tv 发过来的消息说要刷新 queueInfoList
                            TVConnectManager.getInstance().getTV(deviceAddress).sendQueueInfoList();
                        }


                    } catch (Exception e) {
                        // Any exception in handling, whether from parsing or from a branch, is
                        // logged with the raw data and swallowed, so one bad message does not
                        // escape the receive callback.
                        String stackTrace = CommonUtilsKt.stackTraceToString(e);
                        CommonUtilsKt.sendNovaCodeLog(BluetoothChatManager.class, "tv 蓝牙数据 json 解析失败", "data = " + data + " exception = " + stackTrace);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void remove(String address) {
        for(BluetoothChatService bluetoothChatService : BluetoothChatManager.getChatServiceList()) {
            // Only the first service whose connected device has this address is removed; the break
            // also avoids a ConcurrentModificationException from changing the list while looping
            // over it.
            if (bluetoothChatService != null && bluetoothChatService.getConnectedDevice() != null && bluetoothChatService.getConnectedDevice().getBluetoothDeivce().getAddress().equals(address)) {
                BluetoothChatManager.remove(bluetoothChatService, false);
                break;
            }
        }
    }

    private static void restoreLastConnectTV(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("bluetoothConnectedAddressList", Context.MODE_PRIVATE);
        String lastDeviceName = sharedPreferences.getString("lastDeviceName", "");
        String lastDeviceMac = sharedPreferences.getString("lastDeviceMac", "");
        // Both values must be non-empty; otherwise lastConnectDevice keeps its current value.
        if (!TextUtils.isEmpty(lastDeviceName) && !TextUtils.isEmpty(lastDeviceMac)) {
            lastConnectDevice = new LastConnectDevice();
            lastConnectDevice.name = lastDeviceName;
            lastConnectDevice.mac = lastDeviceMac;
        }
    }

    public static void saveLastConnectTV(Context context, String deviceName, String deviceAddress) {
        // An empty name or address skips both the stored copy and the in-memory copy.
        if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(deviceAddress)) {
            return;
        }
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("bluetoothConnectedAddressList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastDeviceName", deviceName);
        editor.putString("lastDeviceMac", deviceAddress);
        // apply() updates the preferences in memory right away and writes them to disk in the
        // background. lastConnectDevice is updated here as well so readers do not have to reload.
        editor.apply();
        lastConnectDevice = new LastConnectDevice();
        lastConnectDevice.name = deviceName;
        lastConnectDevice.mac = deviceAddress;
    }
    public static String getLastMacAddress(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("bluetoothConnectedAddressList", Context.MODE_PRIVATE);
        // Returns "" when no device has been saved.
        return sharedPreferences.getString("lastDeviceMac", "");
    }

    public static void saveConnectedDevice(Context context) {
        StringBuilder sb = new StringBuilder();
        for (BluetoothChatService bluetoothChatService : getConnectedChatServiceList()) {
            sb.append(bluetoothChatService.getConnectedDevice().getBluetoothDeivce().getAddress());
            sb.append(",");
        }
        // Each address gets a trailing comma that the substring below cuts off. For example,
        // "A,B," is stored as "A,B". With no connections a lone "," is added so the cut leaves "",
        // which clears the saved list.
        if (sb.length() == 0) {
            sb.append(",");
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("bluetoothConnectedAddressList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("addressList", sb.substring(0, sb.length() - 1));
        editor.apply();
        CommonUtilsKt.sendNovaCodeLogI(BluetoothChatManager.class, "saveConnectedDevice", sb.toString());

    }

    public static void restoreConnectedDevice(Context context, BluetoothServerCallback bluetoothServerCallback) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("bluetoothConnectedAddressList", Context.MODE_PRIVATE);
        String addressList = sharedPreferences.getString("addressList", "");
        // Calls connect() for each saved address in order. An address that is still live, as
        // isConnected() judges it, gets no new service.
        String[] addresses = addressList.split(",");
        for (String address : addresses) {
            connect(address, bluetoothServerCallback);
        }
        CommonUtilsKt.sendNovaCodeLogI(BluetoothChatManager.class, "restoreConnectedDevice", addressList);
    }

    public static void restoreBluetoothInterval(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("bluetoothConnectedAddressList", Context.MODE_PRIVATE);
        String addressList = sharedPreferences.getString("addressList", "");
        // With nothing saved, no timer is started.
        if (TextUtils.isEmpty(addressList)) {
            return;
        }
        if ((restoreBluetoothSubscription == null || restoreBluetoothSubscription.isUnsubscribed())) {
            // Starts with no delay and then fires every 20 seconds, with the work done on the main
            // thread.
            restoreBluetoothSubscription = Observable.interval(0, 20, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            // Clearing dead services first means each pass reconnects only the
                            // addresses whose services were dropped or have gone quiet.
                            BluetoothChatManager.clearDisconnectedService();
                            BluetoothChatManager.restoreConnectedDevice(CommonUtilsKt.app(), null);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // In RxJava an error ends the interval, so after this the subscription
                            // counts as unsubscribed and the next restoreBluetoothInterval() call
                            // can start a new one.
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    public static void unsubscribeBluetoothInterval() {
        // After this, isUnsubscribed() is true, so restoreBluetoothInterval() may start a new
        // timer.
        if (restoreBluetoothSubscription != null && !restoreBluetoothSubscription.isUnsubscribed()) {
            restoreBluetoothSubscription.unsubscribe();
        }
    }
}
