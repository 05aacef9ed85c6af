/*
 * Typed get and put helpers over one private SharedPreferences file. Each call looks the file up
 * again, and each put applies its own edit, so several puts are not applied as one change.
 */
package com.dianping.znct.holy.printer.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The printer settings (types, saved device, connect flags, detect rules) in one SharedPreferences file.
 */
public class PrinterPreferencesUtils {
    private static final String PREFERENCES_NAME = "holy_printer_preferences";

    private static SharedPreferences getPreferences(Context context) {
        // The application context makes the same file come back whichever context the caller
        // passes.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Missing keys read as an empty string rather than null.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after already sees the value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // A key stored under another type makes this throw ClassCastException.
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
