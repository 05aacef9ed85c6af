/*
 * Receives the success or failure of a Bluetooth bonding attempt.
 */
package com.dianping.horai.printer.phoneprinter;

public interface BluetoothCallback {

    void onSuccess();

    void onFail();
}
