/*
 * Holds the link state of one TV, found by its IP address; the other fields start as false, 0 or
 * null.
 */
package com.dianping.horai.model;

public class TVInfoModel {

    public boolean isConnected;
    public String ipAddr;
    public int errorTime;
    public long lastUpdateCalled;
    public long lastSocketTime;
    public String tvName;
    public boolean userDisconnect;

    public TVInfoModel(String ipAddr) {
        this.ipAddr = ipAddr;
    }
}
