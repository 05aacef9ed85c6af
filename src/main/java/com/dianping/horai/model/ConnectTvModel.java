/*
 * Pairs a JSON string with an IP address string, both public and set by the constructor.
 */
package com.dianping.horai.model;

public class ConnectTvModel {
    public String jsonString;
    public String ipAddr;

    public ConnectTvModel(String j, String ip) {
        jsonString = j;
        ipAddr = ip;
    }
}
