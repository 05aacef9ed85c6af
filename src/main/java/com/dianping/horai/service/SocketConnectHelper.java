/*
 * Holds the current connection state (a connected flag, an IP address and a name) on one lazily
 * created instance returned by getInstance. Other code reads and writes that state through the
 * plain getters and setters.
 */
package com.dianping.horai.service;

public class SocketConnectHelper {
    boolean isConnected = false;
    String ipAddress = "";
    String tvName = "";
    public boolean isConnect2Another = false;

    private static SocketConnectHelper instance;

    public boolean isConnected() {
        return isConnected;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getTvName() {
        return tvName;
    }

    public static SocketConnectHelper getInstance() {
        if (instance == null) {
            instance = new SocketConnectHelper();
        }
        return instance;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setTvName(String tvName) {
        this.tvName = tvName;
    }
}
