package com.meituan.android.common.horn;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

/**
 * Remote config: each key names a JSON config text. No config server is reached here; a key's text comes
 * from the local cache (SharedPreferences "horn_cache"), and a registered callback is told the cached text
 * when there is one.
 */
public class Horn {
    private static final String CACHE = "horn_cache";
    private static final String TAG = "HORN_DEBUG";
    static volatile boolean isDebug;
    private static volatile Context sContext;

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (isDebug) {
            Log.i(TAG, "init");
        }
    }

    public static void debug(Context context, boolean debug) {
        init(context);
        isDebug = debug;
    }

    public static void debug(Context context, String type, boolean debug) {
        init(context);
        isDebug = debug;
        if (isDebug) {
            Log.d(TAG, "debug " + type);
        }
    }

    public static void register(String type, HornCallback callback) {
        register(type, callback, null);
    }

    public static void register(String type, HornCallback callback, Map<String, Object> query) {
        if (isDebug) {
            Log.d(TAG, "register " + type);
        }
        String cached = accessCache(type);
        if (callback != null && !TextUtils.isEmpty(cached)) {
            callback.onChanged(true, cached);
        }
    }

    /** The cached config text of a key, or null when none is cached. */
    public static String accessCache(String type) {
        SharedPreferences pref = prefs();
        return pref == null || type == null ? null : pref.getString(type, null);
    }

    private static SharedPreferences prefs() {
        Context context = sContext;
        return context == null ? null : context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }
}
