package com.dianping.edmobile.bluetoothserver.utils;

import android.util.Log;

/**
 * Debug lines of the Bluetooth server; the no-argument form logs the calling method.
 */
public class PrinterLog {
    private static final String TAG = "BluetoothServer";

    public static void d() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        String caller = trace.length > 3 ? trace[3].getClassName() + "." + trace[3].getMethodName() : "";
        Log.d(TAG, caller);
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
