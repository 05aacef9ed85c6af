package com.dianping.horai.base.model;

/**
 * A camera device the TV found on its network.
 */
public class CtvDevice {
    private String name;
    private String ip;
    private int port;
    private String sn;

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getSn() {
        return sn;
    }
}
