/*
 * Keeps one process-wide manager that maps URL scope prefixes to ordered lists of service configs,
 * mirrored in the s_config table. Configs arrive either from a JSON fetch on the IO thread or as a
 * ready list. Both paths end in the synchronized list overload of register, which rewrites the
 * scope's rows in one transaction and only then updates the in-memory map. getFirstMatchedConfig
 * takes every scope that prefixes the main document URL, tries the longest first, and returns the
 * first config whose match accepts the resource. The map is loaded lazily from the database on
 * first use, so SWDBHelper must be usable before any config call, and getInstance stays null until
 * createInstance succeeds.
 */
package com.dianping.titans.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.android.knb.KNBRuntime;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registered scopes of the service worker and their service configs (kept in the s_config table of
 * SWDBHelper), and the Retrofit its requests go through.
 */
final class ServiceWorkerManager {
    /**
     * Log tag for the error logs, which are written only when DEBUG is set.
     */
    private static final String TAG = "knb_sw";

    /**
     * Refreshed from the web manager's debug flag on every createInstance call, even when the
     * instance already exists.
     */
    static volatile boolean DEBUG;

    /**
     * volatile so the double-checked creation in createInstance publishes a fully built manager to
     * other threads.
     */
    private static volatile ServiceWorkerManager sInstance;

    private final Context mContext;
    /**
     * volatile for the same double-checked lazy build done in getRetrofit.
     */
    private volatile Retrofit mRetrofit;
    /** scope -> its configs in order; null until read from the database. */
    private Map<String, List<ServiceConfig>> mConfigs;

    /**
     * Private: instances come only from createInstance.
     */
    private ServiceWorkerManager(Context context) {
        mContext = context;
    }

    /** Makes the manager once; false without a context. */
    static boolean createInstance(Context context) {
        // Double-checked locking: the outer check skips the lock once the manager is built, and
        // the inner check stops two racing callers from both constructing it.
        if (sInstance == null) {
            synchronized (ServiceWorkerManager.class) {
                if (sInstance == null) {
                    // A null context fails only while no instance exists yet; once one exists, any
                    // context, even null, returns true.
                    if (context == null) {
                        return false;
                    }
                    // Holds the application context so the singleton does not keep an activity
                    // alive; it falls back to the given context when that is null.
                    Context app = context.getApplicationContext();
                    sInstance = new ServiceWorkerManager(app == null ? context : app);
                }
            }
        }
        DEBUG = KNBWebManager.isDebug();
        return true;
    }

    static ServiceWorkerManager getInstance() {
        return sInstance;
    }

    Context getContext() {
        return mContext;
    }

    Retrofit getRetrofit() {
        // Built once on first request, with the same double-checked pattern as the instance; the
        // JSON-object factory declines every type but JSONObject, so all other bodies and
        // responses go to the Gson factory.
        if (mRetrofit == null) {
            synchronized (this) {
                if (mRetrofit == null) {
                    mRetrofit = new Retrofit.Builder()
                            .callFactory("oknv")
                            .addConverterFactory(new JsonObjectConverterFactory())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
            }
        }
        return mRetrofit;
    }

    /**
     * The first config that matches the resource, among the scopes the main document lies in (the
     * longest scope first, its configs in order).
     */
    synchronized Pair<String, ServiceConfig> getFirstMatchedConfig(String resUrl, String mainUrl) {
        // Empty URLs never match anything.
        if (TextUtils.isEmpty(resUrl) || TextUtils.isEmpty(mainUrl)) {
            return null;
        }
        // Plain startsWith on the raw strings, so a scope "/app" also covers a main URL starting
        // "/apple".
        List<String> scopes = new ArrayList<>();
        for (String scope : configs().keySet()) {
            if (mainUrl.startsWith(scope)) {
                scopes.add(scope);
            }
        }
        // Longest scope first so the most specific scope wins: with two scopes of 20 and 12
        // characters both prefixing the main URL, the 20-character scope's configs are tried
        // first. Collections.sort is stable, so scopes of equal length keep the map's order.
        Collections.sort(scopes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        // Within a scope, configs are tried in stored order, so an earlier config shadows a later
        // one that would also match.
        for (String scope : scopes) {
            for (ServiceConfig config : configs().get(scope)) {
                if (config.match(resUrl)) {
                    return Pair.create(scope, config);
                }
            }
        }
        // Also null when no registered scope prefixes the main URL.
        return null;
    }

    /**
     * Fetches the scope's configs (a JSON array of service configs) from configUrl on the IO thread and
     * registers them; the listener gets the result.
     */
    void register(final String scope, final String configUrl, final ServiceWorker.IRegisterListener l) {
        // Fetching, parsing and storing all run off the caller's thread. For a queued task, the
        // listener is called on the IO thread.
        boolean queued = KNBRuntime.getRuntime().executeOnIOThread(new Runnable() {
            @Override
            public void run() {
                int errCode;
                String errMsg;
                try {
                    // A blocking call, which is why it runs inside the IO task.
                    Response<ResponseBody> response = getRetrofit().create(Api.class).load(configUrl).execute();
                    ResponseBody body = response.body();
                    // A non-successful response or a missing body is an internal error carrying
                    // the HTTP code.
                    if (!response.isSuccessful() || body == null) {
                        errCode = ServiceWorker.IRegisterListener.ERR_INNER;
                        errMsg = "config request failed: " + response.code();
                    } else {
                        // Util.GSON reads only the @Expose fields of ServiceConfig. A parse error
                        // throws into the catch below.
                        List<ServiceConfig> configs = Util.GSON.fromJson(body.string(),
                                new TypeToken<List<ServiceConfig>>() {
                                }.getType());
                        // A JSON null or an empty array is reported as an empty config and leaves
                        // the scope's stored configs untouched.
                        if (configs == null || configs.isEmpty()) {
                            errCode = ServiceWorker.IRegisterListener.ERR_CONFIG_EMPTY;
                            errMsg = "config empty";
                        } else if (register(scope, configs)) {
                            errCode = ServiceWorker.IRegisterListener.ERR_SUCCEED;
                            errMsg = "succeed";
                        } else {
                            errCode = ServiceWorker.IRegisterListener.ERR_INNER;
                            errMsg = "register failed";
                        }
                    }
                } catch (Throwable e) {
                    if (DEBUG) {
                        Log.e(TAG, "register " + scope, e);
                    }
                    errCode = ServiceWorker.IRegisterListener.ERR_INNER;
                    errMsg = e.getMessage();
                }
                // Each queued task reports exactly one result.
                if (l != null) {
                    l.onResult(scope, errCode, errMsg);
                }
            }
        });
        // When the runtime refuses the task, the listener is told at once on the caller's thread.
        if (!queued && l != null) {
            l.onResult(scope, ServiceWorker.IRegisterListener.ERR_INNER, "not queued");
        }
    }

    /** Replaces the scope's configs with these; false when they could not be stored. */
    synchronized boolean register(String scope, List<ServiceConfig> configs) {
        // An empty list passes this check; it deletes the scope's rows and leaves an empty list in
        // memory.
        if (TextUtils.isEmpty(scope) || configs == null) {
            return false;
        }
        // Only the non-null configs that were stored go into the in-memory list, so memory matches
        // the table.
        List<ServiceConfig> list = new ArrayList<>();
        // The delete and the inserts share one transaction. A failed insert returns before
        // setTransactionSuccessful, so endTransaction rolls everything back and the scope keeps
        // its old rows.
        SQLiteDatabase db = SWDBHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("s_config", "scope = ?", new String[]{scope});
            for (ServiceConfig config : configs) {
                if (config == null) {
                    continue;
                }
                // Stamps the scope onto the caller's own config objects.
                config.scope = scope;
                ContentValues values = new ContentValues();
                values.put("scope", scope);
                values.put("url", config.urlRegular);
                values.put("file", config.file);
                values.put("mime", config.mime);
                // Headers are stored as JSON text, or null when absent; configs() turns them back
                // into a map.
                values.put("headers", config.headers == null ? null : Util.GSON.toJson(config.headers));
                values.put("maxAge", config.maxAge);
                // Booleans are stored as 1 or 0 and read back with != 0.
                values.put("exclude", config.exclude ? 1 : 0);
                values.put("noQuery", config.noQuery ? 1 : 0);
                values.put("hash", config.hash);
                // insert returns -1 on failure; the early return skips both the commit and the
                // memory update.
                if (db.insert("s_config", null, values) == -1) {
                    return false;
                }
                list.add(config);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            if (DEBUG) {
                Log.e(TAG, "register " + scope, e);
            }
            return false;
        } finally {
            db.endTransaction();
        }
        // Memory is updated only after a committed transaction. If the map was never loaded,
        // configs() reads the table, which already holds the new rows, and put then replaces that
        // list.
        configs().put(scope, list);
        return true;
    }

    /**
     * Drops the scope's configs and, in the background, its cached resources and bundle.
     */
    synchronized boolean unregister(String scope) {
        if (TextUtils.isEmpty(scope)) {
            return false;
        }
        try {
            // A throwing delete leaves memory and the cached data untouched and returns false. An
            // unknown scope still returns true.
            SWDBHelper.getInstance().getWritableDatabase().delete("s_config", "scope = ?", new String[]{scope});
            configs().remove(scope);
            CacheManager.getInstance().saveOffBundleInfo(scope, null);
            OffResManager.clearScopeAsync(scope);
            return true;
        } catch (Throwable e) {
            if (DEBUG) {
                Log.e(TAG, "unregister " + scope, e);
            }
            return false;
        }
    }

    /** The registered configs, read from the database on first use. */
    private Map<String, List<ServiceConfig>> configs() {
        // Not synchronized itself: every caller here is a synchronized method, which keeps the
        // lazy load and the mutations under one lock.
        if (mConfigs != null) {
            return mConfigs;
        }
        Map<String, List<ServiceConfig>> configs = new LinkedHashMap<>();
        // Rows are ordered by id, which is their insertion order, so each scope's list keeps the
        // order register stored. The LinkedHashMap keeps scopes in the order their first row
        // appears.
        Cursor cursor = SWDBHelper.getInstance().getReadableDatabase().query("s_config",
                new String[]{"scope", "url", "file", "mime", "headers", "maxAge", "exclude", "noQuery", "hash"},
                null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                ServiceConfig config = new ServiceConfig();
                config.scope = cursor.getString(0);
                config.urlRegular = cursor.getString(1);
                config.file = cursor.getString(2);
                config.mime = cursor.getString(3);
                String headers = cursor.getString(4);
                // Rows with null or empty headers leave the config's own headers map as
                // constructed.
                if (!TextUtils.isEmpty(headers)) {
                    Map<String, String> map = Util.GSON.fromJson(headers, new TypeToken<Map<String, String>>() {
                    }.getType());
                    if (map != null) {
                        config.headers.putAll(map);
                    }
                }
                config.maxAge = cursor.getInt(5);
                config.exclude = cursor.getInt(6) != 0;
                config.noQuery = cursor.getInt(7) != 0;
                config.hash = cursor.getString(8);
                // Groups the rows into one list per scope.
                List<ServiceConfig> list = configs.get(config.scope);
                if (list == null) {
                    list = new ArrayList<>();
                    configs.put(config.scope, list);
                }
                list.add(config);
            }
        } finally {
            // The cursor is closed even when parsing a headers column throws; mConfigs then stays
            // null, and the next call reads the table again.
            cursor.close();
        }
        // Cached from here on; only register and unregister change it afterwards.
        mConfigs = configs;
        return configs;
    }

    /** Sends a JSONObject request body as its JSON text. */
    private static final class JsonObjectConverterFactory extends Converter.Factory {
        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                Annotation[] methodAnnotations, Retrofit retrofit) {
            // Any other type is declined here, leaving it to the next factory.
            if (type != JSONObject.class) {
                return null;
            }
            return new Converter<JSONObject, RequestBody>() {
                @Override
                public RequestBody convert(JSONObject value) {
                    // The JSON text as UTF-8 bytes, sent with a JSON content type.
                    return RequestBodyBuilder.build(value.toString().getBytes(java.nio.charset.Charset.forName("UTF-8")),
                            "application/json; charset=UTF-8");
                }
            };
        }
    }
}
