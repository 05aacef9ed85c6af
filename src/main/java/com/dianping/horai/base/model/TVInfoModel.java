/*
 * Mutable record of one TV reached by IP address, with connection flags, an error count and timing
 * fields; only the address is set by the constructor.
 */
package com.dianping.horai.base.model;

public class TVInfoModel {
    public TVInfoModel(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String ipAddr;
    public String tvName;
    public boolean isConnected;
    public boolean userDisconnect;
    public long lastSocketTime;
    public int errorTime;
    public long lastUpdateCalled;
}
