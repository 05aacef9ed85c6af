package com.dianping.edmobile.bluetoothserver.listener;

import com.dianping.edmobile.bluetoothserver.BluetoothServerDevice;

/**
 * Bluetooth scan events: adapter on (1) / off (0), scan status (0 started, 1 nothing found, 2 found),
 * connection status (0 none, 1 connecting, 2 connected) and each device found.
 */
public interface OnBluetoothDiscoverListener {
    void onBlueToothStatusChanged(int status);

    void onDiscoverStatusChanger(int status);

    void onConnectStatusChanged(int status);

    void newFoundedDevice(BluetoothServerDevice device);
}
