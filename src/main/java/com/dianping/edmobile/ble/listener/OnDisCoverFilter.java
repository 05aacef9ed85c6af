package com.dianping.edmobile.ble.listener;

import android.bluetooth.BluetoothDevice;

/**
 * Called once per discovered device before it is listed.
 */
public interface OnDisCoverFilter {

    /**
     * 过滤搜索到的设备，可以通过返回false将符合某些条件的下位机过滤掉,
     * 过滤逻辑请下位机各自实现
     * @param bluetoothDevice
     * @return true：允许这个设备加入设备列表
     */
    boolean filter(BluetoothDevice bluetoothDevice);
}
