/*
 * Reads every entry of a named private preferences file and writes it into a channel's preferences
 * with its original type, through one editor that is applied at the end. The old file is left
 * unchanged. Keys that already exist in the channel are overwritten.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/** Moves the values of an old SharedPreferences file into a storage channel. */
public final class CIPStorageSPAdapter {
    private CIPStorageSPAdapter() {
    }

    /** Copies every value of the file spFileName into center; returns how many were copied. */
    public static int importFromSP(CIPStorageCenter center, CIPStorageConfig config, String spFileName) {
        Context context = CIPStorageContext.context;
        // The context is set by CIPStorageCenter.instance or the path helpers. Without it nothing
        // is imported and 0 is returned.
        if (center == null || context == null || spFileName == null) {
            return 0;
        }
        SharedPreferences old = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = center.asSharedPreferences().edit();
        int n = 0;
        for (Map.Entry<String, ?> e : old.getAll().entrySet()) {
            Object v = e.getValue();
            String k = e.getKey();
            if (v instanceof String) {
                editor.putString(k, (String) v);
            } else if (v instanceof Integer) {
                editor.putInt(k, (Integer) v);
            } else if (v instanceof Long) {
                editor.putLong(k, (Long) v);
            } else if (v instanceof Boolean) {
                editor.putBoolean(k, (Boolean) v);
            } else if (v instanceof Float) {
                editor.putFloat(k, (Float) v);
            } else if (v instanceof Set) {
                @SuppressWarnings("unchecked") Set<String> set = (Set<String>) v;
                editor.putStringSet(k, set);
            } else {
                // Values of any other type are skipped and not counted, so n counts only the
                // entries handed to the editor.
                continue;
            }
            n++;
        }
        // apply writes asynchronously, so the returned count is the number of values queued, not
        // the number confirmed on disk.
        editor.apply();
        return n;
    }
}
