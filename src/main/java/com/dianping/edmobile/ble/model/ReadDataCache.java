/*
 * Reassembles text that arrives in fragments into whole messages, each ended by the
 * CONNECTION_END_STR marker. Each complete message goes, with its source device, to an optional
 * listener, and any unterminated tail is kept until more text arrives.
 */
package com.dianping.edmobile.ble.model;

import android.bluetooth.BluetoothDevice;

public class ReadDataCache {

    public static final String CONNECTION_END_STR = "[connection_end]";
    private String mProcessingData = "";
    private ReadDataListener onReadDataListener;

    // 累积数据，每遇到一个CONNECTION_END_STR就把之前的部分作为一条数据交给监听器
    public synchronized void append(BluetoothDevice bluetoothDevice, String subData) {
        mProcessingData += subData;
        while (true) {
            int i;
            if ((i = mProcessingData.indexOf(CONNECTION_END_STR)) == -1) {
                break;
            }
            String r = mProcessingData.substring(0, i);
            if (onReadDataListener != null) {
                onReadDataListener.onReadData(bluetoothDevice, r);
            }
            // Drops the message just handled together with its marker. For example, the buffer
            // "ab[connection_end]c" emits "ab" and keeps "c" for the next append. Messages are
            // consumed the same way even when no listener is set.
            mProcessingData = mProcessingData.substring(r.length() + CONNECTION_END_STR.length());
        }
    }

    public void clear() {
        mProcessingData = "";
    }

    public void setOnReadDataListener(ReadDataListener onReadDataListener) {
        this.onReadDataListener = onReadDataListener;
    }

    public interface ReadDataListener {
        void onReadData(BluetoothDevice bluetoothDevice, String data);
    }
}
