/*
 * Wraps one private preferences file. A missing long reads as -1 and a missing string as "".
 * Writes use apply, so they return before the value reaches disk.
 */
package com.meituan.android.common.dfingerprint.store;

import android.content.Context;
import android.content.SharedPreferences;

/** A named private SharedPreferences file with typed reads and writes. */
public class BaseSharedPref {
    private final SharedPreferences pref;

    public BaseSharedPref(Context context, String name) {
        pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public long readLong(String key) {
        return pref.getLong(key, -1L);
    }

    public void writeLong(String key, long value) {
        pref.edit().putLong(key, value).apply();
    }

    public String readString(String key) {
        return pref.getString(key, "");
    }

    public void writeString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }
}
