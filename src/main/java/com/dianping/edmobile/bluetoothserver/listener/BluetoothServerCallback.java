package com.dianping.edmobile.bluetoothserver.listener;

/**
 * Outcome of a Bluetooth chat connect or disconnect, and the data the connected peer sends.
 */
public interface BluetoothServerCallback {
    void onSuccess(String bluetoothDeviceName, String bluetoothDeviceMac);

    void onFailed(String bluetoothDeviceName, String bluetoothDeviceMac, String result);

    void OnReceiveData(String data, String address);
}
