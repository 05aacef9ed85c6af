/*
 * Client side of a local network link built on NBConnect. init sets NBConnect up in non-server
 * mode under the given UUID and port 8349, then installs two listeners. One tracks the remote
 * device in deviceInfo, sends this app's details on a new connection and notifies the connect
 * listeners. The other decodes incoming messages with KEY and hands them to the message listeners.
 * connect, disconnect and send then act on NBConnect's device list, and send encodes with the same
 * KEY.
 */
package com.dianping.horai.localconnect;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.localconnect.core.DeviceInfo;
import com.dianping.horai.localconnect.core.EncodeUtil;
import com.dianping.horai.localconnect.core.OnConnectListener;
import com.dianping.horai.localconnect.core.OnMessageListener;
import com.dianping.logreportswitcher.utils.Utils;
import com.meituan.diancan.nbconnect.controller.NBConnect;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnInitStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ClientConnectManager {

    private static String TAG = ClientConnectManager.class.getSimpleName();
    private static ClientConnectManager instance;
    /**
     * The remote device last connected, not this app. Its connected flag is cleared by
     * notifyDisconnect and is used to skip repeated connect reports.
     */
    private DeviceInfo deviceInfo;
    /**
     * Used by EncodeUtil for both sending and receiving, and sent to the peer as the app key in
     * confirmConnectInfo.
     */
    private String KEY = "APP_KEY_PLACEHOLDER";

    /**
     * Keyed by a name the caller chooses, so registering again under the same key replaces the
     * earlier listener.
     */
    private Map<String, OnConnectListener> onConnectListenerList;
    private Map<String, OnMessageListener> onMessageListenerList;

    public static ClientConnectManager getInstance() {
        // Locking on the class means concurrent first calls create only one instance.
        synchronized (ClientConnectManager.class) {
            if (instance == null) {
                instance = new ClientConnectManager();
            }
            return instance;
        }
    }

    public ClientConnectManager() {
        this.onConnectListenerList = new HashMap<>();
        this.onMessageListenerList = new HashMap<>();
    }

    public void init(Application application, final String uuid) {
        Log.d("connect init", "uuid: " + uuid);
        Config config = new Config() {
            @Override
            public String getUUID() {
                return uuid;
            }

            @Override
            public int getPort() {
                return 8349;
            }
        };
        // Not a server: this side reaches out to a device through connect().
        config.setServer(false);

        NBConnect.getInstance().init(application, config, true, new OnInitStateListener() {
            @Override
            public void onInit(boolean b, String s, String s1) {

            }
        });

        NBConnect.getInstance().addOnConnectStateListener(ClientConnectManager.class.getName(), new OnConnectStateListener() {
            @Override
            public void onConnectingOrSuccess(BaseDevice device, int currCount) {
                if (device == null) {
                    return;
                }

                // 0: disconnected, 2: connected
                if (device.getConnectStatus() == 0) {
                    notifyDisconnect(device.getUuid());

                } else if (device.getConnectStatus() == 2) {
                    // Every heartbeat reply of the server reports the link as connected again:
                    // a link already introduced is not introduced again.
                    if (deviceInfo != null && deviceInfo.isConnected() && TextUtils.equals(deviceInfo.getUuid(), device.getUuid())) {
                        return;
                    }
                    // A new or different device replaces deviceInfo entirely, copying its address,
                    // port, name and MAC.
                    deviceInfo = new DeviceInfo(device.getUuid());
                    deviceInfo.setConnected(true);
                    deviceInfo.setRemoteAddress(device.getRemoteAddress());
                    deviceInfo.setPort(device.getPort());
                    deviceInfo.setDeviceName(device.getDeviceName());
                    deviceInfo.setMacAddress(device.getMacAddress());
                    // The order is fixed: this app's details are sent first, then the listeners
                    // are notified.
                    confirmConnectInfo(device);
                    notifyConnect(device.getUuid());
                }
            }

            @Override
            public void onConnectFailed(BaseDevice device, int statusCode, String msg) {
                // Only a failure that leaves the device in status 0 is reported as a disconnect.
                // Other failures are ignored.
                if (device != null && device.getConnectStatus() == 0) {
                    notifyDisconnect(device.getUuid());
                }
            }
        });

        NBConnect.getInstance().addOnMsgHandlerListener(ClientConnectManager.class.getName(), new OnMsgHandlerListener() {
            @Override
            public void onHandlerReadMsg(BaseDevice device, Message message) {
                if (device == null || message == null) {
                    return;
                }

                int code = message.getCode();
                String msg = message.getData();

                // Code 1002 and codes of zero or less never reach the message listeners.
                // Exceptions thrown while notifying are caught, so one bad message does not break
                // the NBConnect handler.
                if (code != 1002) {
                    if (code > 0) {
                        try {
                            notifyMessage(device.getUuid(), code, msg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onHandlerWriteMsg(BaseDevice device, Message message) {
                if (device == null) {
                    return;
                }
                Timber.tag("onHandlerWriteMsg").d(device.toString() + "\n" + message);
            }

            @Override
            public void onHandleDisConnect(BaseDevice baseDevice, Message message) {

            }
        });
    }

    /**
     * 登记客户端APP信息
     */
    private void confirmConnectInfo(BaseDevice device) {
        // This local variable shadows the field. It describes this app, built from the NBConnect
        // config, the local Bluetooth MAC, KEY and the app version, while the field keeps the
        // remote device.
        DeviceInfo deviceInfo = new DeviceInfo(NBConnect.getInstance().getConfig().getUUID());
        deviceInfo.setConnectType(device.getConnectType());
        deviceInfo.setDeviceName(NBConnect.getInstance().getConfig().getDeviceName());
        deviceInfo.setMacAddress(CommonUtilsKt.getLocalBluetoothMac());
        deviceInfo.setPort(NBConnect.getInstance().getConfig().getPort());
        deviceInfo.setRemoteAddress(NBConnect.getInstance().getConfig().getIp());
        deviceInfo.setAppKey(KEY);
        deviceInfo.setVersionCode(Utils.getVersionCode(CommonUtilsKt.app()));
        deviceInfo.setDeviceType(2);
        // Serialized with Gson and sent unencoded as code 1001, unlike send(), which encodes with
        // KEY.
        NBConnect.getInstance().send(device, 1001, AppContext.getGson().toJson(deviceInfo));

    }

    public synchronized void registerConnectListener(String key, OnConnectListener onConnectListener) {
        if (onConnectListener != null) {
            onConnectListenerList.put(key, onConnectListener);
        }
    }

    public synchronized void removeConnectListener(OnConnectListener onConnectListener) {
        if (onConnectListener != null) {
            // Removes a single entry holding this listener. If the listener was registered under
            // several keys, the other entries stay.
            onConnectListenerList.values().remove(onConnectListener);
        }

    }

    private synchronized void notifyConnect(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }

        if (onConnectListenerList.size() > 0) {
            // Iterates a copy, so a listener may register or remove listeners during the callback
            // without a ConcurrentModificationException. The lock is reentrant for the same
            // thread.
            for (Map.Entry<String, OnConnectListener> entry : new HashMap<>(onConnectListenerList).entrySet()) {
                OnConnectListener onConnectListener = entry.getValue();
                if (onConnectListener != null) {
                    onConnectListener.onConnect(uuid);
                }
            }
        }
    }

    private synchronized void notifyDisconnect(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        // Only the tracked device is marked disconnected, so a later status-2 report for it counts
        // as a new connection. Listeners are told about any UUID.
        if (deviceInfo != null && uuid.equals(deviceInfo.getUuid())) {
            deviceInfo.setConnected(false);
        }

        if (onConnectListenerList.size() > 0) {
            for (Map.Entry<String, OnConnectListener> entry : new HashMap<>(onConnectListenerList).entrySet()) {
                OnConnectListener onConnectListener = entry.getValue();
                if (onConnectListener != null) {
                    onConnectListener.onDisConnect(uuid);
                }
            }
        }
    }


    public synchronized void registerMessageListener(String key, OnMessageListener onMessageListener) {
        if (onMessageListener != null) {
            onMessageListenerList.put(key, onMessageListener);
        }
    }

    private synchronized void notifyMessage(String uuid, int code, String msg) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        if (onMessageListenerList.size() > 0) {
            // Decoding is skipped when no one is listening. If it throws, the listeners get the
            // raw message.
            try {
                msg = EncodeUtil.decode(msg, KEY);

            } catch (Exception e) {
                e.printStackTrace();
            }

            for (Map.Entry<String, OnMessageListener> entry : new HashMap<>(onMessageListenerList).entrySet()) {
                OnMessageListener onMessageListener = entry.getValue();
                if (onMessageListener != null) {
                    onMessageListener.onMessage(uuid, code, msg);
                }
            }
        }
    }

    /**
     * Scans NBConnect's full device list. Returns null for an empty UUID or when no connected
     * device (status 2) has this UUID.
     */
    public BaseDevice queryDevice(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        List<BaseDevice> deviceList = NBConnect.getInstance().loadAllDevices();

        for (BaseDevice device : deviceList) {
            if (device.getConnectStatus() == 2 && device.getUuid().equals(uuid)) {
                return device;
            }
        }
        return null;
    }

    public DeviceInfo getDevice() {
        return deviceInfo;
    }

    /**
     * Uses the port from the NBConnect config, which init sets to 8349.
     */
    public void connect(String uuid) {
        connect(uuid,NBConnect.getInstance().getConfig().getPort());
    }


    public void connect(String uuid, int port) {
        BaseDevice device = DeviceRepository.getInstance().get(uuid);
        // The device is already connected, so no new connection is made. Listeners are notified
        // again only if deviceInfo still marks a connection, so listeners registered after it
        // still hear of it.
        if (device != null && device.getConnectStatus() == 2) {
            if (deviceInfo != null && deviceInfo.isConnected()) {
                notifyConnect(device.getUuid());
            }
            return;
        }
        NBConnect.getInstance().connect(uuid, port);
    }

    public void disConnectAll() {
        NBConnect.getInstance().disConnectAll();
    }

    /**
     * Drops only the tracked device, and only if NBConnect still lists it as connected. Otherwise
     * nothing happens.
     */
    public void disconnect() {
        if (deviceInfo == null) {
            return;
        }

        String uuid = deviceInfo.getUuid();
        if (TextUtils.isEmpty(uuid)) {
            return;
        }

        BaseDevice device = queryDevice(uuid);
        if (device == null) {
            return;
        }
        NBConnect.getInstance().disConnect(device);
    }

    /**
     * Sends to the first connected device whose UUID matches deviceInfo, after encoding with KEY.
     * If no such device is connected, the message is dropped. deviceInfo must already be set by an
     * earlier connection.
     */
    public void send(int code, String msg) {
        String uuid = deviceInfo.getUuid();
        List<BaseDevice> deviceList = NBConnect.getInstance().loadAllDevices();
        for (BaseDevice device : deviceList) {
            if (device.getConnectStatus() == 2 && device.getUuid().equals(uuid)) {
                 msg = EncodeUtil.encode(msg, KEY);
                NBConnect.getInstance().send(device, code, msg);
                break;
            }
        }
    }
}
