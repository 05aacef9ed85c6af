/*
 * Reads and writes string values in one private SharedPreferences file, always opened through the
 * application context. putString uses apply, so the disk write runs in the background while a read
 * right after already sees the new value.
 */
package com.dianping.edmobile.bluetoothserver.utils;

import android.content.Context;

/**
 * The Bluetooth server's saved values (the connected devices) in its own SharedPreferences file.
 */
public class BluetoothServerPreferencesUtils {
    /**
     * Every key lives in this one file; renaming it leaves saved values behind.
     */
    private static final String PREFERENCES_NAME = "bluetooth_server_preferences";

    public static String getString(Context context, String key, String defaultValue) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }
}
