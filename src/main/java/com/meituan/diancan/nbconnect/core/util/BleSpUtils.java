package com.meituan.diancan.nbconnect.core.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ConcurrentHashMap;

/**
 * String preferences of the connection library, in the file named at init. Before init the
 * values live in memory only.
 */
public class BleSpUtils {
    private static SharedPreferences sharedPreferences;
    private static final ConcurrentHashMap<String, String> memory = new ConcurrentHashMap<>();

    public static void initSharedPreferenceName(Application application, String name) {
        if (application != null) {
            sharedPreferences = application.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    public static void putString(String key, String value) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(key, value).apply();
        } else if (value == null) {
            memory.remove(key);
        } else {
            memory.put(key, value);
        }
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        if (sharedPreferences != null) {
            return sharedPreferences.getString(key, defValue);
        }
        String value = memory.get(key);
        return value == null ? defValue : value;
    }
}
