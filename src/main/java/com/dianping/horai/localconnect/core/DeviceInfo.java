/*
 * Holds one device's record as a mutable bean. LocalConnectManager sets the uuid at creation,
 * address, port and connect type from connection events, and name, type, app key, version and MAC
 * from the 1001 JSON parsed by Gson. Gson matches JSON keys to these field names, so renaming a
 * field changes what a client must send.
 */
package com.dianping.horai.localconnect.core;

import java.io.Serializable;

/**
 * One device on the LAN or cloud link (a TV, a caller client, the master POS): its identity,
 * address and connection state. Sent as JSON with code 1001 when a client introduces itself.
 */
public class DeviceInfo implements Serializable {
    /**
     * Key of LocalConnectManager's devices map; setUuid does not rekey that map.
     */
    private String uuid;
    private String deviceName;
    private String remoteAddress;
    private int port;
    /**
     * LocalConnectManager only replaces this with non-empty values, from either the connection
     * event or the 1001 message.
     */
    private String macAddress;
    private int connectType;
    private String appKey;
    private int versionCode;
    /** 1 TV, 2 caller client or POS, 3 cloud TV. */
    private int deviceType;
    /**
     * Set true on connect or on 1001, and false on disconnect. Broadcasts send only to records
     * where it is true.
     */
    private boolean isConnected;
    /**
     * Not set by LocalConnectManager, and stays 0 for records it creates.
     */
    private int onlineStatus;
    private int connectionStatus;

    public DeviceInfo(String uuid) {
        this.uuid = uuid;
    }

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

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(int connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
}
