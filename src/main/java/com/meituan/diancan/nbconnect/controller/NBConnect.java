package com.meituan.diancan.nbconnect.controller;

import android.app.Activity;
import android.app.Application;

import com.dianping.edmobile.ble.BleManager;
import com.dianping.edmobile.ble.listener.OnBleDiscoverListener;
import com.dianping.edmobile.ble.listener.OnDisCoverFilter;
import com.meituan.diancan.nbconnect.controller.dispatch.ConnectStateDispatcher;
import com.meituan.diancan.nbconnect.controller.dispatch.MsgHandlerDispatcher;
import com.meituan.diancan.nbconnect.controller.eventhandler.DefaultEventHandler;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.core.Config;
import com.meituan.diancan.nbconnect.core.NBLog;
import com.meituan.diancan.nbconnect.core.OnConnectStateListener;
import com.meituan.diancan.nbconnect.core.OnInitStateListener;
import com.meituan.diancan.nbconnect.core.OnMsgHandlerListener;
import com.meituan.diancan.nbconnect.core.data.DeviceRepository;
import com.meituan.diancan.nbconnect.lannet.client.ClientMsgHandler;
import com.meituan.diancan.nbconnect.lannet.client.NettyClient;
import com.meituan.diancan.nbconnect.lannet.netty.ChannelGroups;
import com.meituan.diancan.nbconnect.lannet.server.NettyServer;

import java.util.List;

import io.netty.channel.Channel;

/**
 * Entry point of the connection library. One side is either the server (NettyServer on the
 * config port plus a Bluetooth server) or a client; both connect out by IP through NettyClient. Connect
 * state and messages of both transports reach the listeners added by key, through the
 * dispatchers.
 */
public class NBConnect {
    private static NBConnect instance;
    private Config config = new Config();
    private Application application;

    public static NBConnect getInstance() {
        synchronized (NBConnect.class) {
            if (instance == null) {
                instance = new NBConnect();
            }
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public void init(Application application, Config config, boolean isDebug, OnInitStateListener listener) {
        this.application = application;
        if (config != null) {
            this.config = config;
        }
        NBLog.getInstance().init(application, isDebug);
        this.config.setEventHandler(new DefaultEventHandler(this.config.getEventHandler()));

        BleManager.getInstance().setConfig(this.config);
        BleManager.getInstance().setContext(application);
        BleManager.getInstance().setOnConnectStateListener(ConnectStateDispatcher.getInstance());
        BleManager.getInstance().setOnMsgHandlerListener(MsgHandlerDispatcher.getInstance());

        // Either side connects out (a server to a TV by IP, a client to its server).
        NettyClient.getInstance().setConfig(this.config);
        NettyClient.getInstance().setOnConnectStateListener(ConnectStateDispatcher.getInstance());
        NettyClient.getInstance().setOnMsgHandlerListener(MsgHandlerDispatcher.getInstance());
        if (this.config.isServer()) {
            NettyServer.getInstance().setApplication(application, isDebug);
            NettyServer.getInstance().setConfig(this.config);
            NettyServer.getInstance().setOnConnectStateListener(ConnectStateDispatcher.getInstance());
            NettyServer.getInstance().setOnMsgHandlerListener(MsgHandlerDispatcher.getInstance());
            NettyServer.getInstance().setOnInitStateListener(listener);
            NettyServer.getInstance().startServer();
        } else {
            if (listener != null) {
                listener.onInit(true, this.config.getIp(), this.config.getDeviceName());
            }
        }
    }

    public void addOnConnectStateListener(String key, OnConnectStateListener listener) {
        if (listener != null) {
            ConnectStateDispatcher.getInstance().put(key, listener);
        }
    }

    public void addOnMsgHandlerListener(String key, OnMsgHandlerListener listener) {
        if (listener != null) {
            MsgHandlerDispatcher.getInstance().put(key, listener);
        }
    }

    /**
     * LAN connect to a server by IP and port.
     */
    public void connect(String ip, int port) {
        NettyClient.getInstance().connect(ip, port);
    }

    /**
     * Bluetooth connect by MAC address.
     */
    public void connect(String macAddress) {
        BleManager.getInstance().connect(macAddress);
    }

    public void send(BaseDevice device, int code, String msg) {
        if (device == null) {
            return;
        }
        if (device.getConnectType() == 1) {
            BleManager.getInstance().sendMsg(device, code, msg);
        } else if (config.isServer() && !isConnectedOut(device)) {
            NettyServer.getInstance().send(device, code, msg);
        } else {
            NettyClient.getInstance().send(device.getRemoteAddress(), code, msg);
        }
    }

    public void disConnect(BaseDevice device) {
        if (device == null) {
            return;
        }
        if (device.getConnectType() == 1) {
            BleManager.getInstance().disConnect(device);
        } else if (config.isServer() && !isConnectedOut(device)) {
            NettyServer.getInstance().disConnect(device);
        } else {
            NettyClient.getInstance().disConnect(device);
        }
    }

    /** Whether this LAN device is linked by a connection this side opened (NettyClient's channel). */
    private static boolean isConnectedOut(BaseDevice device) {
        Channel channel = ChannelGroups.getChannelByRemote(device.getRemoteAddress());
        return channel != null && channel.pipeline().get(ClientMsgHandler.class) != null;
    }

    public void disConnectAll() {
        for (BaseDevice device : loadAllDevices()) {
            if (device.getConnectStatus() != 0) {
                disConnect(device);
            }
        }
    }

    public List<BaseDevice> loadAllDevices() {
        return DeviceRepository.getInstance().loadAllDevices();
    }

    public void registerDiscoveryBroadcast(boolean autoConnect, OnBleDiscoverListener listener, OnDisCoverFilter filter) {
        BleManager.getInstance().setBleDiscoverListener(autoConnect, listener, filter);
    }

    public void startDiscoveryDevices() {
        BleManager.getInstance().startDiscoveryDevices();
    }

    public void stopAndUnRegisterBroadcast() {
        BleManager.getInstance().unregister();
    }

    public void openBluetoothSetting(Activity activity) {
        BleManager.getInstance().openBluetoothSetting(activity);
    }
}
