/*
 * A lazily made single instance wraps one private preferences file. storeUpdateInfo writes the
 * info as Gson JSON under one key, and getUpdateInfo reads it back into a VersionInfo, so only the
 * latest stored info is ever kept.
 */
package com.meituan.android.uptodate.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.meituan.android.uptodate.model.VersionInfo;

/** Keeps the last update info the server gave (as JSON in the "uptodate_v2" preferences). */
public final class UpdatePreferUtilsV2 {
    private static final String PREF = "uptodate_v2";
    private static final String KEY_INFO = "update_info";
    private static volatile UpdatePreferUtilsV2 instance;

    private final SharedPreferences pref;

    private UpdatePreferUtilsV2(Context context) {
        pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static UpdatePreferUtilsV2 getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdatePreferUtilsV2.class) {
                if (instance == null) {
                    // Only the first caller's context is used; contexts passed later are ignored,
                    // and a null context on the first call throws NullPointerException.
                    instance = new UpdatePreferUtilsV2(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    public void storeUpdateInfo(VersionInfo info) {
        // A null info stores null, which SharedPreferences treats as removing the key; apply
        // updates memory at once and writes to disk later.
        pref.edit().putString(KEY_INFO, info == null ? null : new Gson().toJson(info)).apply();
    }

    /** The stored update info, or null. */
    public VersionInfo getUpdateInfo() {
        String json = pref.getString(KEY_INFO, null);
        try {
            // JSON that no longer parses into VersionInfo gives null, the same answer as nothing
            // stored.
            return json == null ? null : new Gson().fromJson(json, VersionInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
