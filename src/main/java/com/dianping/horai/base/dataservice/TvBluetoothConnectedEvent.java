/*
 * Event object carrying the address of a connected TV Bluetooth device.
 */
package com.dianping.horai.base.dataservice;

public class TvBluetoothConnectedEvent {

    private String address;

    public TvBluetoothConnectedEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
