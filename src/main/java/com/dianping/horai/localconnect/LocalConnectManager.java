package com.dianping.horai.localconnect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dianping.horai.base.initapplication.IServiceManager;
import com.dianping.horai.localconnect.core.DeviceInfo;
import com.dianping.horai.localconnect.core.EncodeUtil;
import com.dianping.horai.localconnect.core.OnConnectListener;
import com.dianping.horai.localconnect.core.OnMessageListener;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Host side of the local link (port 8349) to TVs (device type 1) and caller clients or the POS
 * (type 2). Each side introduces itself with code 1001 and its DeviceInfo as JSON; after that,
 * messages are lines of JSON {"code", "msg"}, msg encoded with EncodeUtil as ClientConnectManager
 * does. Devices are kept by uuid; connect, disconnect and message events go out to listeners kept
 * by key, with the device's uuid.
 */
public class LocalConnectManager implements IServiceManager {

    private static final String TAG = "LocalConnectManager";
    private static final int DEFAULT_PORT = 8349;
    private static final int CODE_CONNECT_INFO = 1001;
    private static final int CODE_HEART_BEAT = 1002;
    private static final String KEY = "APP_KEY_PLACEHOLDER";

    private static final Gson GSON = new Gson();

    private static LocalConnectManager instance;

    private final Map<String, OnConnectListener> connectListeners = new ConcurrentHashMap<>();
    private final Map<String, OnMessageListener> messageListeners = new ConcurrentHashMap<>();
    /** Known devices by uuid, connected or not. */
    private final Map<String, DeviceInfo> devices = new ConcurrentHashMap<>();
    /** Open links by device uuid (before its 1001 arrives, by remote address). */
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private Context context;
    private String uuid = "";
    private boolean server;
    private ServerSocket serverSocket;

    public static LocalConnectManager getInstance() {
        synchronized (LocalConnectManager.class) {
            if (instance == null) {
                instance = new LocalConnectManager();
            }
            return instance;
        }
    }

    /**
     * Sets this device's uuid; as a server it listens on port 8349 for TVs and clients.
     */
    public void init(Context context, String uuid, boolean isServer) {
        this.context = context;
        this.uuid = uuid == null ? "" : uuid;
        this.server = isServer;
        if (isServer) {
            startServer();
        }
    }

    private synchronized void startServer() {
        if (serverSocket != null && !serverSocket.isClosed()) {
            return;
        }
        try {
            final ServerSocket socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(DEFAULT_PORT));
            serverSocket = socket;
            executor.execute(() -> {
                while (!socket.isClosed()) {
                    try {
                        Socket client = socket.accept();
                        openLink(client, client.getInetAddress().getHostAddress());
                    } catch (Exception e) {
                        if (!socket.isClosed()) {
                            Log.e(TAG, "accept failed", e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "listen on " + DEFAULT_PORT + " failed", e);
        }
    }

    /** Looks for devices: TVs find the host by its UDP broadcast, so only the server has to run. */
    public void startFindDevices() {
        if (server) {
            startServer();
        }
    }

    public void connect(String ip) {
        connect(ip, DEFAULT_PORT);
    }

    public void connect(final String ip, final int port) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        DeviceInfo known = getDevice(ip);
        if (known != null && known.isConnected()) {
            notifyConnect(known.getUuid());
            return;
        }
        executor.execute(() -> {
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(ip, port), 5000);
                openLink(socket, ip);
            } catch (Exception e) {
                Log.e(TAG, "connect " + ip + ":" + port + " failed", e);
                notifyConnectError(ip, e.getMessage());
            }
        });
    }

    /** Bluetooth links are not available here: listeners are told the connection failed. */
    public void connectByMacaddress(String mac) {
        Log.i(TAG, "bluetooth connect " + mac);
        notifyConnectError(mac, "bluetooth link unavailable");
    }

    public void disconnect(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        Link link = links.get(uuid);
        if (link != null) {
            link.close();
        }
    }

    /** Closes every connected device of this type (1 TV, 2 caller client or POS). */
    public void disConnectByType(int type) {
        for (DeviceInfo info : new ArrayList<>(devices.values())) {
            if (info.getDeviceType() == type) {
                disconnect(info.getUuid());
            }
        }
    }

    /** Closes every link and stops listening. */
    public void shutdown() {
        for (Link link : new ArrayList<>(links.values())) {
            link.close();
        }
        synchronized (this) {
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (Exception ignored) {
                }
                serverSocket = null;
            }
        }
    }

    /** The device of this uuid, or else of this remote address; null when unknown. */
    public DeviceInfo getDevice(String key) {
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

    public Map<String, DeviceInfo> getDeviceInfos() {
        return new HashMap<>(devices);
    }

    /** Sends to one connected device; dropped when it is not connected. */
    public void send(String uuid, int code, String msg) {
        Link link = TextUtils.isEmpty(uuid) ? null : links.get(uuid);
        if (link == null) {
            Log.i(TAG, "not connected, dropped code " + code + " to " + uuid);
            return;
        }
        link.write(code, EncodeUtil.encode(msg == null ? "" : msg, KEY));
    }

    /** Sends to every connected device. */
    public void broadcast(int code, String msg) {
        for (DeviceInfo info : new ArrayList<>(devices.values())) {
            if (info.isConnected()) {
                send(info.getUuid(), code, msg);
            }
        }
    }

    /** Sends to every connected device of this type. */
    public void broadcast(int type, int code, String msg) {
        for (DeviceInfo info : new ArrayList<>(devices.values())) {
            if (info.isConnected() && info.getDeviceType() == type) {
                send(info.getUuid(), code, msg);
            }
        }
    }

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
        if (server) {
            startServer();
        }
    }

    @Override
    public void onStop() {
        shutdown();
    }

    @Override
    public void onRelease() {
        shutdown();
        connectListeners.clear();
        messageListeners.clear();
        devices.clear();
    }

    private void openLink(Socket socket, String address) {
        final Link link = new Link(socket, address);
        links.put(address, link);
        link.write(CODE_CONNECT_INFO, GSON.toJson(selfInfo()));
        executor.execute(link::readLoop);
    }

    private DeviceInfo selfInfo() {
        DeviceInfo info = new DeviceInfo(uuid);
        info.setDeviceName(android.os.Build.MODEL);
        info.setPort(DEFAULT_PORT);
        info.setAppKey(KEY);
        info.setDeviceType(server ? 0 : 2);
        info.setConnected(true);
        return info;
    }

    private void onLinkMessage(Link link, int code, String msg) {
        if (code == CODE_CONNECT_INFO) {
            DeviceInfo info = null;
            try {
                info = GSON.fromJson(msg, DeviceInfo.class);
            } catch (Exception e) {
                Log.e(TAG, "bad device info from " + link.address, e);
            }
            if (info == null || TextUtils.isEmpty(info.getUuid())) {
                info = new DeviceInfo(link.address);
            }
            info.setRemoteAddress(link.address);
            info.setConnected(true);
            links.remove(link.key);
            link.key = info.getUuid();
            links.put(link.key, link);
            devices.put(info.getUuid(), info);
            notifyConnect(info.getUuid());
            return;
        }
        if (code == CODE_HEART_BEAT || code <= 0 || messageListeners.isEmpty()) {
            return;
        }
        try {
            msg = EncodeUtil.decode(msg, KEY);
        } catch (Exception e) {
            // listeners get the raw text
        }
        for (OnMessageListener listener : new ArrayList<>(messageListeners.values())) {
            listener.onMessage(link.key, code, msg);
        }
    }

    private void onLinkClosed(Link link) {
        links.remove(link.key);
        DeviceInfo info = devices.get(link.key);
        if (info != null) {
            info.setConnected(false);
            notifyDisconnect(link.key);
        }
    }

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
        List<OnConnectListener> listeners = new ArrayList<>(connectListeners.values());
        for (OnConnectListener listener : listeners) {
            listener.onConnectError(key, msg);
        }
    }

    /** One socket to one device, read on its own thread. */
    private class Link {
        final Socket socket;
        final String address;
        volatile String key;

        Link(Socket socket, String address) {
            this.socket = socket;
            this.address = address;
            this.key = address;
        }

        synchronized void write(int code, String msg) {
            try {
                JSONObject json = new JSONObject();
                json.put("code", code);
                json.put("msg", msg);
                OutputStream out = socket.getOutputStream();
                out.write((json.toString().replace("\n", "") + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception e) {
                Log.e(TAG, "write to " + key + " failed", e);
                close();
            }
        }

        void readLoop() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty()) {
                        continue;
                    }
                    JSONObject json = new JSONObject(line);
                    onLinkMessage(this, json.optInt("code"), json.optString("msg"));
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    Log.e(TAG, "read from " + key + " failed", e);
                }
            }
            close();
        }

        void close() {
            boolean wasOpen = !socket.isClosed();
            try {
                socket.close();
            } catch (Exception ignored) {
            }
            if (wasOpen) {
                onLinkClosed(this);
            }
        }
    }
}
