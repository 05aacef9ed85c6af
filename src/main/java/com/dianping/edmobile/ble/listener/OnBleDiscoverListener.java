/*
 * Callbacks for each discovered BleDevice and for integer status changes in discovery, adapter
 * power and bonding.
 */
package com.dianping.edmobile.ble.listener;

import com.dianping.edmobile.ble.BleDevice;

public interface OnBleDiscoverListener {

    void onFoundNewDevice(BleDevice bleDevice);

    void onDiscoverStatusChanged(int status);

    void onBleOnOffChanged(int status);

    void onBondStatusChanged(int status);
}
