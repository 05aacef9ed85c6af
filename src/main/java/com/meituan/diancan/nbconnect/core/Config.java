/*
 * Holds the connection settings the library shares: server or client role, device name, a fixed
 * port, timeouts, heartbeat interval and codes, reconnect policy and client limit. Most values are
 * constants behind getters; only the role, the device name and the event handler can change.
 * getDeviceName prefers the Bluetooth adapter's name and stores it, getEventHandler falls back to
 * a no-op handler, and getUUID returns an id kept in shared preferences so it stays the same
 * across runs.
 */
package com.meituan.diancan.nbconnect.core;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.diancan.nbconnect.core.event.IEventHandler;
import com.meituan.diancan.nbconnect.core.util.BleSpUtils;
import com.meituan.diancan.nbconnect.core.util.Util;

import java.util.Random;

import org.jetbrains.annotations.NotNull;

public class Config {
    /**
     * Defaults to client.
     */
    private boolean isServer = false;//服务端即被连接端,否则是客户端即连接端
    /**
     * Used only while no non-empty adapter name has been seen.
     */
    private String deviceName = Build.MODEL;

    public String getDeviceName() {
        //优先使用蓝牙名称
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is null on hardware without Bluetooth. A non-empty name overwrites the
        // stored one, so a later call that finds no adapter still returns the last name it saw.
        if (adapter != null) {
            String adapterName = adapter.getName();
            if (!TextUtils.isEmpty(adapterName)) {
                setDeviceName(adapterName);
            }
        }
        return deviceName;
    }

    /**
     * 客户端连接服务端的端口
     */
    public int getPort() {
        // A constant; no setter changes it.
        return 8340;
    }

    //默认5台
    private int supportClientCount = 5;
    public static final int AIDL_TIME_OUT = 1000 * 60;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isServer() {
        return isServer;
    }

    public void setServer(boolean server) {
        isServer = server;
    }

    /**
     * 1000 * 60 = 60 000 ms for both read and write.
     */
    public static final int READ_TIME_OUT = 1000 * 60;
    public static final int WRITE_TIME_OUT = 1000 * 60;

    /**
     * 15 * 1000 = 15 000 ms between heartbeats.
     */
    private static final long HEART_BIT_TIME_INTERVAL = 15 * 1000;

    public long getHeartBitTimeInterval() {
        return HEART_BIT_TIME_INTERVAL;
    }

    /**
     * The client heartbeat code is 0 and the server's is 1, so the two differ.
     */
    public int getHeartBitCode() {
        return 0;
    }

    public int getHeartBitCodeFromServer() {
        return 1;
    }

    private IEventHandler iEventHandler;

    public IEventHandler getEventHandler() {
        // Creates the no-op handler once and keeps it until setEventHandler supplies a real one.
        if (iEventHandler == null) {
            iEventHandler = getEmptyLoggerSender();
        }
        return iEventHandler;
    }

    public void setEventHandler(IEventHandler iEventHandler) {
        // A null argument is ignored, so once set, the handler can't be reset to the no-op
        // default.
        if (iEventHandler != null) {
            this.iEventHandler = iEventHandler;
        }
    }

    public String getUUID() {
        return getRandomUUid();
    }

    public String getIp() {
        return Util.getIPAddress();
    }

    @NotNull
    private IEventHandler getEmptyLoggerSender() {
        // Every method is empty, so callers can use the returned handler without null checks.
        return new IEventHandler() {
            @Override
            public void onReaderIdle(BaseDevice device) {

            }

            @Override
            public void onWriterIdle(BaseDevice device) {

            }

            @Override
            public void onAllIdle(BaseDevice device) {

            }

            @Override
            public void channelInactive(BaseDevice device) {

            }

            @Override
            public void channelActive(BaseDevice device) {

            }

            @Override
            public void onExceptionCaught(BaseDevice device, Throwable cause) {

            }

            @Override
            public void onHandleDisConnect(BaseDevice device, Message connectMessage) {

            }

            @Override
            public void onHandlerHeartBit(int heartBitCode, String currentName, String currentUuid, String remoteName, String remoteUuid, String remoteIpOrMacAddress, long startTime, long endTime, long processTime) {

            }
        };
    }

    public static String getRandomUUid() {
        // Once an id is stored under this preferences key, every call returns it.
        String imei = BleSpUtils.getString("imeiDevice");
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        } else {
            // Otherwise the id is the current milliseconds followed by one digit from 0 to 7;
            // millis 123456 and digit 3 give "1234563".
            imei = String.valueOf(System.currentTimeMillis()) + new Random().nextInt(8);
        }
        // Saved so that later calls and later runs return the same id.
        BleSpUtils.putString("imeiDevice", imei);
        return imei;
    }

    public long getAidlTimeout() {
        return AIDL_TIME_OUT;
    }

    public long getReadTimeout() {
        return READ_TIME_OUT;
    }

    public long getWriteTimeout() {
        return WRITE_TIME_OUT;
    }

    /**
     * 20 000 ms between reconnect attempts; getReConnectTimes allows 5.
     */
    public static final long RECONNECT_TIME_INTERVAL = 20 * 1000;

    public long getReConnectTimeInterval() {
        return RECONNECT_TIME_INTERVAL;
    }

    public int getReConnectTimes() {
        return 5;
    }

    public int getSupportClientCount() {
        return supportClientCount;
    }
}
