/*
 * Turns two kinds of broadcast into one callback. System Bluetooth adapter state changes and a
 * local print-state-changed broadcast both end in invalidateDevice, which calls the listener's
 * onAdapterChange if a listener was given. The two receivers are fields created with the object,
 * so registerBroadcastReceiver and unRegisterBroadcastReceiver work on the same instances and must
 * be called in that order. The adapter receiver is registered on the given context through
 * PrinterBroadcastUtils. The print-state receiver goes through LocalBroadcastManager, so it sees
 * only broadcasts sent that way inside this process.
 */
package com.dianping.znct.holy.printer.common.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dianping.znct.holy.printer.common.listener.OnBluetoothAdapterChangeListener;
import com.dianping.znct.holy.printer.core.utils.PrinterBroadcastUtils;

public class BluetoothConnectUtils {

    private Context context;
    private OnBluetoothAdapterChangeListener onBluetoothAdapterChangeListener;


    public BluetoothConnectUtils(Context context, OnBluetoothAdapterChangeListener onBluetoothAdapterChangeListener) {
        this.context = context;
        this.onBluetoothAdapterChangeListener = onBluetoothAdapterChangeListener;
    }

    public void registerBroadcastReceiver() {
        PrinterBroadcastUtils.registerBroadcast(this.context, bluetoothReceiver, BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dianping.luna.print.state.changed");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(printerConnectReceiver, intentFilter);

    }

    public void unRegisterBroadcastReceiver() {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a second call, or a call without a prior register, fails here.
        this.context.unregisterReceiver(bluetoothReceiver);
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(printerConnectReceiver);
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra falls back to BluetoothAdapter.ERROR, which matches no case in
                // bluetoothStateChanged and so is ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                bluetoothStateChanged(state);
            }
        }
    };


    /**
     * Only the turning-on step is ignored; off, on and turning-off all refresh the device. A full
     * off-then-on cycle therefore fires the listener three times: turning off, off, then on.
     */
    protected void bluetoothStateChanged(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_ON:
            case BluetoothAdapter.STATE_TURNING_OFF:
                invalidateDevice();
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                break;
        }
    }

    /**
     * 打印机连接状态变化时刷新设备
     */
    private BroadcastReceiver printerConnectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case, unlike the exact match in the adapter
            // receiver; no extras of this intent are read.
            if (intent.getAction().equalsIgnoreCase("com.dianping.luna.print.state.changed")) {
                invalidateDevice();
            }
        }
    };

    private void invalidateDevice() {
        // With a null listener every event is a no-op.
        if (onBluetoothAdapterChangeListener != null) {
            onBluetoothAdapterChangeListener.onAdapterChange();
        }
    }

}
