/*
 * Builds one IntentFilter holding every given action and registers the receiver with the context
 * for all of them; the caller must unregister it with that same context.
 */
package com.dianping.edmobile.bluetoothserver.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Registers the Bluetooth server's receiver for a set of actions.
 */
public class BluetoothServerBroadcastUtils {

    public static void registerBroadcast(Context context, BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        context.registerReceiver(receiver, filter);
    }
}
