/*
 * Wraps either a BluetoothDevice or a bare display name, and forwards connect and disconnect
 * requests to a BluetoothChatService passed in on each call.
 */
package com.dianping.edmobile.bluetoothserver;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.dianping.edmobile.bluetoothserver.bluetoothchat.BluetoothChatService;
import com.dianping.edmobile.bluetoothserver.listener.BluetoothServerCallback;
import com.dianping.edmobile.bluetoothserver.utils.BluetoothServerUtils;

public class BluetoothServerDevice {

    private BluetoothDevice bluetoothDeivce;
    private String name;

    public BluetoothServerDevice(BluetoothDevice bluetoothDeivce) {
        this.bluetoothDeivce = bluetoothDeivce;
    }

    public BluetoothServerDevice(String device){
        this.name = device;
    }

    public void connect(BluetoothChatService bluetoothChatService, BluetoothServerCallback callback){
        bluetoothChatService.connect(this , false, callback);
    }

    public void disconnect(BluetoothChatService bluetoothChatService, BluetoothServerCallback callback){
        // Stops the service, reports success with an empty first argument and this device's
        // address, then starts the service again. This needs an instance built from a
        // BluetoothDevice, since the address comes from bluetoothDeivce.
        bluetoothChatService.stop();
        callback.onSuccess("", bluetoothDeivce.getAddress());
        bluetoothChatService.start();
    }

    public String getName(){
        // An explicit name takes priority; otherwise the name is derived from the wrapped device.
        return TextUtils.isEmpty(name)? BluetoothServerUtils.getBluetoothDeviceName(bluetoothDeivce):name;
    }

    public BluetoothDevice getBluetoothDeivce() {
        return bluetoothDeivce;
    }

}
