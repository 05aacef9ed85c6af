/*
 * Reacts to the system Bluetooth state broadcast by reconnecting the printer to the remembered
 * device when the adapter turns on, and disconnecting it when the adapter turns off, both through
 * the PrinterHelper singleton.
 */
package com.dianping.znct.holy.printer.common;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.znct.holy.printer.common.utils.BluetoothUtils;
import com.dianping.znct.holy.printer.core.PrinterManager;

public class BluetoothStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                // A missing state extra yields ERROR, which matches no case below and is ignored,
                // as are the turning-on and turning-off states.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                bluetoothStateChanged(context,state);
            }
        }
    }

    protected void bluetoothStateChanged(Context context,int state){
        switch (state){
            case BluetoothAdapter.STATE_ON:
                String bleAddress =  BluetoothUtils.getConnectBluetoothDeviceAddress(context.getApplicationContext());
                // An empty remembered address skips the reconnect; the true flag marks it as an
                // automatic connect.
                if (!bleAddress.isEmpty() && PrinterHelper.getInstance()!=null) {
                    PrinterHelper.getInstance().connect(bleAddress, null, true);
                }
                break;
            case BluetoothAdapter.STATE_OFF:
                if (PrinterHelper.getInstance() != null && PrinterManager.hasConnectedBluetoothDevice()){
                    PrinterHelper.getInstance().disconnect(null);
                }
                break;
        }
    }
}
