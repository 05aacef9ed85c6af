/*
 * Name and MAC address of a device, kept as plain public fields.
 */
package com.dianping.horai.base.model;

public class LastConnectDevice {
    public String name;
    public String mac;
}
