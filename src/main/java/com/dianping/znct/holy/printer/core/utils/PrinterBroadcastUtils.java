/*
 * Thin wrappers over Context: registerBroadcast builds one IntentFilter from all the given actions
 * for a single receiver, and sendBroadcast sends an intent carrying optional extras.
 */
package com.dianping.znct.holy.printer.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Registers the printer framework's receivers for a set of actions, and sends its in-app broadcasts.
 */
public class PrinterBroadcastUtils {

    public static void registerBroadcast(Context context, BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // The receiver stays registered until the caller unregisters it through the same context.
        context.registerReceiver(receiver, filter);
    }

    public static void sendBroadcast(Context context, String action, Bundle extras) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }
}
