/*
 * Sends and registers broadcasts by action name. sendBroadcast builds an intent for one action,
 * limits it to the calling context's package and attaches optional extras before sending it
 * ordered. registerBroadcast builds a single filter matching every given action and registers the
 * receiver on the given context. The PRINTER_* strings are action names for use with these
 * methods.
 */
package com.dianping.horai.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class BroadcastUtils {

    public static final String PRINTER_CONNECTED = "com.horai.PRINTER_CONNECTED";
    public static final String PRINTER_DISCONNECTED = "com.horai.PRINTER_DISCONNECTED";
    public static final String PRINTER_CONNECT_SUCCESS = "com.horai.PRINTER_CONNECT_SUCCESS";
    public static final String PRINTER_CONNECT_FAILED = "com.horai.PRINTER_CONNECT_FAILED";

    public static void sendBroadcast(Context context, String action, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        // A null bundle sends the intent with no extras.
        if (bundle != null)
            intent.putExtras(bundle);
        // This is an ordered broadcast limited to this app's package. Receivers run one at
        // a time by priority, and any of them may abort it.
        context.sendOrderedBroadcast(intent, null);
    }

    public static void registerBroadcast(Context context, BroadcastReceiver receiver, String... action) {
        IntentFilter filter = new IntentFilter();
        // With no actions the filter is empty and the receiver matches nothing.
        for (String actionStr : action) {
            filter.addAction(actionStr);
        }
        context.registerReceiver(receiver, filter);
    }
}
