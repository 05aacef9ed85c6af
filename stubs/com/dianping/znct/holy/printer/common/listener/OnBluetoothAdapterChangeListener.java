// Stand-in for the Dianping printer SDK (com.dianping.znct.holy.printer.common.listener): told when the Bluetooth adapter changes state.
package com.dianping.znct.holy.printer.common.listener;

public interface OnBluetoothAdapterChangeListener {
    void onAdapterChange();
}
