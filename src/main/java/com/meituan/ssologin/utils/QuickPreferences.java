/*
 * A process-wide singleton over one private SharedPreferences file. init must run first: until
 * then every getter returns the caller's default, and setString, setLong and remove do nothing.
 */
package com.meituan.ssologin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SSO login's own key-value store (tgc, cookie name, captcha times), kept in one
 * SharedPreferences file of the host app.
 */
public class QuickPreferences {
    private static final String PREFS_NAME = "ssologin_preferences";
    private static final QuickPreferences INSTANCE = new QuickPreferences();
    /**
     * Null until init; every accessor checks it before touching the file.
     */
    private SharedPreferences mPreferences;

    private QuickPreferences() {
    }

    public static QuickPreferences getInstance() {
        return INSTANCE;
    }

    /**
     * A later init rebinds to the same named file through the given context.
     */
    public void init(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPreferences == null ? defValue : mPreferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        if (mPreferences != null) {
            // apply returns at once and writes to disk in the background, so getString sees the
            // new value immediately even before it is persisted.
            mPreferences.edit().putString(key, value).apply();
        }
    }

    public long getLong(String key, long defValue) {
        return mPreferences == null ? defValue : mPreferences.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        if (mPreferences != null) {
            mPreferences.edit().putLong(key, value).apply();
        }
    }

    public void remove(String key) {
        if (mPreferences != null) {
            mPreferences.edit().remove(key).apply();
        }
    }
}
