package com.dianping.edmobile.ble;

import android.bluetooth.BluetoothDevice;

import com.dianping.edmobile.ble.utils.BleUtils;
import com.meituan.diancan.nbconnect.core.BaseDevice;

/**
 * A Bluetooth peer (connect type 1), identified by its MAC address.
 */
public class BleDevice extends BaseDevice {
    private transient BluetoothDevice bluetoothDevice;

    public BleDevice() {
        setConnectType(1);
    }

    public BleDevice(BluetoothDevice bluetoothDevice) {
        this();
        this.bluetoothDevice = bluetoothDevice;
        if (bluetoothDevice != null) {
            setMacAddress(bluetoothDevice.getAddress());
            setDeviceName(BleUtils.getBluetoothDeviceName(bluetoothDevice));
        }
    }

    /**
     * The system device; after a restore from storage it is looked up again by MAC address.
     */
    public BluetoothDevice getBluetoothDevice() {
        if (bluetoothDevice == null) {
            bluetoothDevice = BleUtils.getBluetoothDevice(getMacAddress());
        }
        return bluetoothDevice;
    }

    @Override
    public void reply(int index, String msg) {
        BleManager.getInstance().sendMsg(this, index, msg);
    }

    @Override
    public int getConnectType() {
        return 1;
    }
}
