/*
 * Holds one address string, set in the constructor and read back through getAddress.
 */
package com.dianping.horai.dataservice;

public class TvBluetoothConnectedEvent {

    private String address;


    public TvBluetoothConnectedEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
