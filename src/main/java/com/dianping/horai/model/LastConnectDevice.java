/*
 * Holds two public strings, name and mac, and no logic.
 */
package com.dianping.horai.model;

public class LastConnectDevice {

    public String name;
    public String mac;
}
