/*
 * Holds one process-wide wrapper around NBConnect whose init registers a connection-state listener
 * and a message listener, and these two feed the devices map and the keyed listener maps.
 * Connection events record address, port and connect type, and mark drops. The code-1001 message
 * fills in name, type, app key and version, then calls notifyConnect. Outgoing data is encoded
 * with EncodeUtil and the same KEY used to decode incoming data, and it only reaches devices that
 * NBConnect currently lists as connected. onRelease clears all three maps after shutdown, so every
 * listener registered before it is dropped.
 */
package com.dianping.horai.localconnect;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.base.initapplication.IServiceManager;
import com.dianping.horai.localconnect.core.DeviceInfo;
import com.dianping.horai.localconnect.core.EncodeUtil;
import com.dianping.horai.localconnect.core.OnConnectListener;
import com.dianping.horai.localconnect.core.OnMessageListener;
import com.google.gson.Gson;
import com.meituan.diancan.nbconnect.controller.NBConnect;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.Message;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnInitStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host side of the NBConnect link (port 8349) to TVs (device type 1) and caller clients or the
 * POS (type 2); ClientConnectManager is the other end. A device that connects introduces itself
 * with code 1001 and its DeviceInfo as JSON: only then are listeners told of the connection, so
 * they can read its type. Other messages are decoded with EncodeUtil and fanned out to listeners
 * kept by key, with the device's uuid.
 */
public class LocalConnectManager implements IServiceManager {

    private static final String TAG = "LocalConnectManager";
    private static final int DEFAULT_PORT = 8349;
    /**
     * Handled before any decoding: its data is read as plain DeviceInfo JSON, not EncodeUtil text.
     */
    private static final int CODE_CONNECT_INFO = 1001;
    /**
     * Swallowed in onMessage, so heartbeats never reach message listeners.
     */
    private static final int CODE_HEART_BEAT = 1002;
    /**
     * Compared with BaseDevice.getConnectStatus(); the state listener ignores any status other
     * than these two.
     */
    private static final int STATUS_DISCONNECTED = 0;
    private static final int STATUS_CONNECTED = 2;
    /**
     * Passed to EncodeUtil both in onMessage (decode) and in send (encode), so both ends must
     * share it.
     */
    private static final String KEY = "APP_KEY_PLACEHOLDER";
    private static final Gson GSON = new Gson();

    /**
     * Created lazily and guarded by the class lock in getInstance.
     */
    private static LocalConnectManager instance;

    /** Told in the order they registered: managers (TVs, POS) before the screens that read them. */
    private final Map<String, OnConnectListener> connectListeners = Collections.synchronizedMap(new LinkedHashMap<String, OnConnectListener>());
    /**
     * Always iterated over an ArrayList copy, so a listener may register or unregister during a
     * callback without disturbing the loop.
     */
    private final Map<String, OnMessageListener> messageListeners = Collections.synchronizedMap(new LinkedHashMap<String, OnMessageListener>());
    /** Devices that have connected, by uuid. */
    private final Map<String, DeviceInfo> devices = new ConcurrentHashMap<>();
    /**
     * Set on the first call and never reset, not even by onRelease, so init runs its body once per
     * process.
     */
    private boolean inited;

    public static LocalConnectManager getInstance() {
        synchronized (LocalConnectManager.class) {
            if (instance == null) {
                instance = new LocalConnectManager();
            }
            return instance;
        }
    }

    /**
     * Starts NBConnect with this device's uuid on port 8349; as a server it listens for TVs and
     * clients. Later calls only keep the listeners.
     */
    public synchronized void init(Context context, final String uuid, boolean isServer) {
        if (inited) {
            return;
        }
        inited = true;
        // NBConnect reads the uuid and the fixed port through this anonymous Config.
        Config config = new Config() {
            @Override
            public String getUUID() {
                return uuid;
            }

            @Override
            public int getPort() {
                return DEFAULT_PORT;
            }
        };
        config.setServer(isServer);
        // Uses the application context so the library does not hold on to the caller's Activity.
        NBConnect.getInstance().init((Application) context.getApplicationContext(), config, true, new OnInitStateListener() {
            @Override
            public void onInit(boolean success, String ip, String deviceName) {
                Log.i(TAG, "init " + success + " " + ip + " " + deviceName);
            }
        });
        NBConnect.getInstance().addOnConnectStateListener(LocalConnectManager.class.getName(), new OnConnectStateListener() {
            @Override
            public void onConnectingOrSuccess(BaseDevice device, int connectStatus) {
                // A device without a uuid cannot be keyed in devices, so it is ignored.
                if (device == null || TextUtils.isEmpty(device.getUuid())) {
                    return;
                }
                // Disconnect listeners are told even when no record exists for this uuid.
                if (device.getConnectStatus() == STATUS_DISCONNECTED) {
                    DeviceInfo info = devices.get(device.getUuid());
                    if (info != null) {
                        info.setConnected(false);
                    }
                    notifyDisconnect(device.getUuid());
                } else if (device.getConnectStatus() == STATUS_CONNECTED) {
                    DeviceInfo info = devices.get(device.getUuid());
                    if (info == null) {
                        info = new DeviceInfo(device.getUuid());
                        devices.put(device.getUuid(), info);
                    }
                    info.setRemoteAddress(device.getRemoteAddress());
                    info.setPort(device.getPort());
                    info.setConnectType(device.getConnectType());
                    // An empty MAC never overwrites one learned earlier.
                    if (!TextUtils.isEmpty(device.getMacAddress())) {
                        info.setMacAddress(device.getMacAddress());
                    }
                    info.setConnected(true);
                }
            }

            @Override
            public void onConnectFailed(BaseDevice device, int errorCode, String errorCodeDesc) {
                if (device == null) {
                    return;
                }
                // Called before the uuid check, so listeners may get an empty or null key here.
                notifyConnectError(device.getUuid(), errorCodeDesc);
                // A device that drops before its first heartbeat has no uuid yet: nothing was kept.
                if (device.getConnectStatus() == STATUS_DISCONNECTED && !TextUtils.isEmpty(device.getUuid())) {
                    DeviceInfo info = devices.get(device.getUuid());
                    if (info != null) {
                        info.setConnected(false);
                    }
                    notifyDisconnect(device.getUuid());
                }
            }
        });
        NBConnect.getInstance().addOnMsgHandlerListener(LocalConnectManager.class.getName(), new OnMsgHandlerListener() {
            @Override
            public void onHandlerReadMsg(BaseDevice device, Message message) {
                if (device == null || message == null) {
                    return;
                }
                onMessage(device, message.getCode(), message.getData());
            }

            @Override
            public void onHandlerWriteMsg(BaseDevice device, Message message) {
            }

            @Override
            public void onHandleDisConnect(BaseDevice device, Message message) {
            }
        });
    }

    /**
     * Splits on code: 1001 registers the device and notifies connect; other positive,
     * non-heartbeat codes are decoded and fanned out with the sender's uuid.
     */
    private void onMessage(BaseDevice device, int code, String msg) {
        String uuid = device.getUuid();
        if (code == CODE_CONNECT_INFO) {
            DeviceInfo sent = null;
            // On bad JSON, sent stays null and the device is still kept and marked connected with
            // only uuid and address; deviceType then stays 0, so type broadcasts to 1 or 2 skip
            // it.
            try {
                sent = GSON.fromJson(msg, DeviceInfo.class);
            } catch (Exception e) {
                Log.e(TAG, "bad device info from " + device.getRemoteAddress(), e);
            }
            DeviceInfo info = devices.get(uuid);
            if (info == null) {
                info = new DeviceInfo(uuid);
                devices.put(uuid, info);
            }
            if (sent != null) {
                info.setDeviceName(sent.getDeviceName());
                info.setDeviceType(sent.getDeviceType());
                info.setAppKey(sent.getAppKey());
                info.setVersionCode(sent.getVersionCode());
                if (!TextUtils.isEmpty(sent.getMacAddress())) {
                    info.setMacAddress(sent.getMacAddress());
                }
            }
            info.setRemoteAddress(device.getRemoteAddress());
            info.setConnected(true);
            // Each 1001 notifies again, so a device that re-sends its info produces a second
            // onConnect.
            notifyConnect(uuid);
            return;
        }
        // Returning early also skips the decode work when nobody is listening.
        if (code == CODE_HEART_BEAT || code <= 0 || messageListeners.isEmpty()) {
            return;
        }
        try {
            msg = EncodeUtil.decode(msg, KEY);
        } catch (Exception e) {
            // listeners get the raw text
        }
        // Each listener gets the same decoded string.
        for (OnMessageListener listener : new ArrayList<>(messageListeners.values())) {
            listener.onMessage(uuid, code, msg);
        }
    }

    /** Looks for Bluetooth TVs; LAN TVs find the host through its UDP broadcast. */
    public void startFindDevices() {
        NBConnect.getInstance().startDiscoveryDevices();
    }

    public void connect(String ip) {
        connect(ip, DEFAULT_PORT);
    }

    /**
     * A second connect to an already linked device's address finds its record through getDevice.
     * If NBConnect still lists it as connected, listeners get onConnect again instead of a new
     * socket being opened.
     */
    public void connect(String ip, int port) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        DeviceInfo known = getDevice(ip);
        if (known != null && known.isConnected() && queryDevice(known.getUuid()) != null) {
            notifyConnect(known.getUuid());
            return;
        }
        NBConnect.getInstance().connect(ip, port);
    }

    public void connectByMacaddress(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            NBConnect.getInstance().connect(mac);
        }
    }

    /**
     * Does nothing when the uuid is not currently connected in NBConnect.
     */
    public void disconnect(String uuid) {
        BaseDevice device = queryDevice(uuid);
        if (device != null) {
            NBConnect.getInstance().disConnect(device);
        }
    }

    /** Disconnects every connected device of this type (1 TV, 2 caller client or POS). */
    public void disConnectByType(int type) {
        // Records stay in devices; the state listener later marks them disconnected.
        for (DeviceInfo info : new ArrayList<>(devices.values())) {
            if (info.getDeviceType() == type) {
                disconnect(info.getUuid());
            }
        }
    }

    /** Drops every link and stops Bluetooth discovery. */
    public void shutdown() {
        NBConnect.getInstance().disConnectAll();
        NBConnect.getInstance().stopAndUnRegisterBroadcast();
    }

    /** The connected NBConnect device of this uuid, or null. */
    public BaseDevice queryDevice(String uuid) {
        // Scans NBConnect's device list on each call, so send and both broadcasts do one scan per
        // target.
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        List<BaseDevice> deviceList = NBConnect.getInstance().loadAllDevices();
        for (BaseDevice device : deviceList) {
            if (device.getConnectStatus() == STATUS_CONNECTED && uuid.equals(device.getUuid())) {
                return device;
            }
        }
        return null;
    }

    /** The device of this uuid, or else of this remote address or MAC; null when unknown. */
    public DeviceInfo getDevice(String key) {
        // An exact uuid match wins. Otherwise the first record whose remote address or MAC equals
        // the key is returned.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        DeviceInfo info = devices.get(key);
        if (info != null) {
            return info;
        }
        for (DeviceInfo d : devices.values()) {
            if (key.equals(d.getRemoteAddress()) || key.equals(d.getMacAddress())) {
                return d;
            }
        }
        return null;
    }

    /**
     * A copy, so callers cannot add or remove records.
     */
    public Map<String, DeviceInfo> getDeviceInfos() {
        return new HashMap<>(devices);
    }

    /** Sends to one connected device; dropped when it is not connected. */
    public void send(String uuid, int code, String msg) {
        BaseDevice device = queryDevice(uuid);
        if (device == null) {
            Log.i(TAG, "not connected, dropped code " + code + " to " + uuid);
            return;
        }
        // A null msg is encoded as an empty string, never sent as null.
        NBConnect.getInstance().send(device, code, EncodeUtil.encode(msg == null ? "" : msg, KEY));
    }

    /** Sends to every connected device. */
    public void broadcast(int code, String msg) {
        // isConnected filters by the record, and send checks NBConnect's list again, so a stale
        // flag only costs a log line.
        for (DeviceInfo info : new ArrayList<>(devices.values())) {
            if (info.isConnected()) {
                send(info.getUuid(), code, msg);
            }
        }
    }

    /** Sends to every connected device of this type. */
    public void broadcast(int type, int code, String msg) {
        // Devices whose type never arrived have type 0 and match no call for 1 or 2.
        for (DeviceInfo info : new ArrayList<>(devices.values())) {
            if (info.isConnected() && info.getDeviceType() == type) {
                send(info.getUuid(), code, msg);
            }
        }
    }

    /**
     * A null listener is ignored. Reusing a key replaces the listener but keeps its first position
     * in the LinkedHashMap order.
     */
    public void registerConnectListener(String key, OnConnectListener listener) {
        if (listener != null) {
            connectListeners.put(key, listener);
        }
    }

    public void unregisterConnectLister(String key) {
        connectListeners.remove(key);
    }

    public void registerMessageListener(String key, OnMessageListener listener) {
        if (listener != null) {
            messageListeners.put(key, listener);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // Unlike shutdown, this keeps discovery, listeners and records.
        NBConnect.getInstance().disConnectAll();
    }

    @Override
    public void onRelease() {
        // shutdown runs first, so the disconnect callbacks still reach listeners before the maps
        // are cleared.
        shutdown();
        connectListeners.clear();
        messageListeners.clear();
        devices.clear();
    }

    /**
     * Empty uuids are skipped, unlike in notifyConnectError.
     */
    private void notifyConnect(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        for (OnConnectListener listener : new ArrayList<>(connectListeners.values())) {
            listener.onConnect(uuid);
        }
    }

    private void notifyDisconnect(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        for (OnConnectListener listener : new ArrayList<>(connectListeners.values())) {
            listener.onDisConnect(uuid);
        }
    }

    private void notifyConnectError(String key, String msg) {
        for (OnConnectListener listener : new ArrayList<>(connectListeners.values())) {
            listener.onConnectError(key, msg);
        }
    }
}
