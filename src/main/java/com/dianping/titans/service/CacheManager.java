/*
 * Keeps the offline cache records in two places. One row per resource lives in the "cache" table
 * of SWDBHelper, found by its scope and key columns, with its headers stored as JSON text. Two
 * preference files map each scope to its last-use time in milliseconds and to the JSON of the
 * OffBundle it holds. The single instance is made on first getInstance from the
 * ServiceWorkerManager's context, so that manager must exist first. getScopeUsage orders scopes by
 * the times visitScope stored.
 */
package com.dianping.titans.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The records of the offline cache: cached resources in the cache table of SWDBHelper, and per scope
 * the time of its last use and the bundle it holds (in preferences).
 */
final class CacheManager {
    private static final String PREF_USAGE = "knb_sw_usage";
    private static final String PREF_BUNDLE = "knb_sw_bundle";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CacheManager sInstance;

    private final SharedPreferences mUsage;
    private final SharedPreferences mBundles;

    static CacheManager getInstance() {
        if (sInstance == null) {
            synchronized (CacheManager.class) {
                if (sInstance == null) {
                    ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
                    if (manager == null) {
                        // sInstance stays null here, so a later call can try again once the
                        // manager exists.
                        throw new IllegalStateException("no manager");
                    }
                    sInstance = new CacheManager(manager.getContext());
                }
            }
        }
        return sInstance;
    }

    private CacheManager(Context context) {
        mUsage = context.getSharedPreferences(PREF_USAGE, Context.MODE_PRIVATE);
        mBundles = context.getSharedPreferences(PREF_BUNDLE, Context.MODE_PRIVATE);
    }

    /** Notes that the scope was used now. */
    void visitScope(String scope) {
        if (!TextUtils.isEmpty(scope)) {
            // Null or empty scopes are ignored; apply() writes to disk in the background.
            mUsage.edit().putLong(scope, System.currentTimeMillis()).apply();
        }
    }

    /** The used scopes, least recently used first. */
    List<String> getScopeUsage() {
        final Map<String, ?> all = mUsage.getAll();
        List<String> scopes = new ArrayList<>(all.keySet());
        // Sorts by stored time, ascending: {a: 200, b: 100} gives [b, a].
        Collections.sort(scopes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Long.compare avoids the overflow that subtracting two long stamps could cause.
                return Long.compare(stamp(all.get(a)), stamp(all.get(b)));
            }
        });
        return scopes;
    }

    private static long stamp(Object value) {
        // A value that is not a Long counts as 0, so that scope sorts first.
        return value instanceof Long ? (Long) value : 0L;
    }

    void removeUsage(String scope) {
        mUsage.edit().remove(scope).apply();
    }

    CacheInfo getCacheInfo(String scope, String key) {
        if (scope == null || key == null) {
            return null;
        }
        SQLiteDatabase db = SWDBHelper.getInstance().getReadableDatabase();
        // The column order hc, stamp, hash, header must match the
        // getInt(0)/getLong(1)/getString(2)/getString(3) reads below; with duplicate rows the
        // highest id wins.
        Cursor cursor = db.query("cache", new String[]{"hc", "stamp", "hash", "header"},
                "scope = ? AND key = ?", new String[]{scope, key}, null, null, "id DESC", "1");
        try {
            // No matching row means the resource is not cached.
            if (!cursor.moveToFirst()) {
                return null;
            }
            CacheInfo info = new CacheInfo();
            info.scope = scope;
            info.key = key;
            info.hitCount = cursor.getInt(0);
            info.stamp = cursor.getLong(1);
            info.hash = cursor.getString(2);
            // Missing or unparsable header JSON keeps the empty map that CacheInfo starts with.
            Map<String, String> headers = parseHeaders(cursor.getString(3));
            if (headers != null) {
                info.headers = headers;
            }
            return info;
        } finally {
            // Closed in finally so a failing column read cannot leak the cursor.
            cursor.close();
        }
    }

    /** Stores the record, replacing the scope's record of the same key. */
    void saveCacheInfo(CacheInfo info) {
        // A record without scope or key could never be found by getCacheInfo, so it is not stored.
        if (info == null || info.scope == null || info.key == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("key", info.key);
        values.put("scope", info.scope);
        values.put("hc", info.hitCount);
        values.put("stamp", info.stamp);
        values.put("hash", info.hash);
        // Stored as JSON text, which parseHeaders turns back into a map.
        values.put("header", info.headers == null ? null : Util.GSON.toJson(info.headers));
        SQLiteDatabase db = SWDBHelper.getInstance().getWritableDatabase();
        String[] args = new String[]{info.scope, info.key};
        // update returns the number of rows changed; 0 means the scope has no row for this key
        // yet, so one is inserted.
        if (db.update("cache", values, "scope = ? AND key = ?", args) == 0) {
            db.insert("cache", null, values);
        }
    }

    void removeCacheInfo(String scope, String key) {
        if (scope == null || key == null) {
            return;
        }
        // Deletes every row with this scope and key.
        SWDBHelper.getInstance().getWritableDatabase()
                .delete("cache", "scope = ? AND key = ?", new String[]{scope, key});
    }

    NetResult.OffBundle getOffBundleInfo(String scope) {
        if (scope == null) {
            return null;
        }
        // A scope with no saved bundle passes a null string to Util.fromJson.
        return Util.fromJson(mBundles.getString(scope, null), NetResult.OffBundle.class);
    }

    /** Stores the bundle the scope holds now; null forgets it. */
    void saveOffBundleInfo(String scope, NetResult.OffBundle bundle) {
        if (scope == null) {
            return;
        }
        if (bundle == null) {
            // A null bundle removes the entry rather than storing "null".
            mBundles.edit().remove(scope).apply();
        } else {
            mBundles.edit().putString(scope, Util.toJsonString(bundle)).apply();
        }
    }

    private static Map<String, String> parseHeaders(String json) {
        // Null or empty text gives null, so callers keep their default headers.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return Util.GSON.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            // Malformed JSON yields null instead of failing the whole record lookup.
            return null;
        }
    }
}
