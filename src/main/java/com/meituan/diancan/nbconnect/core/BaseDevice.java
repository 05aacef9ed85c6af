package com.meituan.diancan.nbconnect.core;

import com.google.gson.annotations.Expose;
import com.meituan.diancan.nbconnect.controller.NBConnect;

import java.io.Serializable;

/**
 * A connected or remembered peer. Connect type 0 is a LAN (netty) link, 1 a Bluetooth link.
 * Connect status 0 disconnected, 1 connecting, 2 connected. The exposed fields are what
 * DeviceSPDataSource keeps in SharedPreferences.
 */
public class BaseDevice implements Serializable {
    @Expose
    private String uuid;
    @Expose
    private String deviceName;
    @Expose
    private String remoteAddress;
    @Expose
    private String localAddress;
    @Expose
    private String macAddress;
    @Expose
    private int port;
    @Expose
    private int connectStatus;
    @Expose
    private int connectType;
    @Expose
    private boolean doDisConnect;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    /**
     * True once either side asked for the close, so that no reconnect is tried.
     */
    public boolean isDoDisConnect() {
        return doDisConnect;
    }

    public void setDoDisConnect(boolean doDisConnect) {
        this.doDisConnect = doDisConnect;
    }

    /**
     * Sends msg back to this device under the given code, over whichever link it came by.
     */
    public void reply(int index, String msg) {
        NBConnect.getInstance().send(this, index, msg);
    }

    /**
     * The identity of the device (not its state): stores compare devices by this text.
     */
    @Override
    public String toString() {
        return "BaseDevice{uuid='" + uuid + "', deviceName='" + deviceName + "', remoteAddress='" + remoteAddress
                + "', macAddress='" + macAddress + "', port=" + port + ", connectType=" + getConnectType() + "}";
    }
}
