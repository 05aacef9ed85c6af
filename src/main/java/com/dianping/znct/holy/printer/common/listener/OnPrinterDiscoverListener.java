package com.dianping.znct.holy.printer.common.listener;

import com.dianping.znct.holy.printer.core.PrinterDevice;

/**
 * Told by BluetoothDiscoverUtils about a Bluetooth printer scan: each printer found, the adapter
 * turning on or off, the scan starting or finishing, and bond (pairing) changes.
 */
public interface OnPrinterDiscoverListener {
    void newFoundedDevice(PrinterDevice device);

    void onBlueToothStatusChanged(int state);

    void onDiscoverStatusChanger(int status);

    void onConnectStatusChanged(int status);
}
