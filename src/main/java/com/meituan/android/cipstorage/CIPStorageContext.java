package com.meituan.android.cipstorage;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Process-wide storage settings: the app context and the host's environment (see CIPSEnvironment). */
final class CIPStorageContext {
    static volatile Context context;
    static volatile boolean debug;
    static volatile ICIPRuntime runtime;
    static volatile ICIPSStrategyController strategyController = new ICIPSStrategyController() {
        @Override
        public boolean enableCacheClean() {
            return true;
        }

        @Override
        public long cacheCleanMinInterval() {
            return 7L * 24 * 3600;
        }
    };
    static volatile ICIPReporter reporter;

    private CIPStorageContext() {
    }

    static void init(Context ctx) {
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    /** Logs what a cleaner removed and tells the host's reporter, if one is set. */
    static void reportCleanRecord(String type, long size, Map<String, Object> extra) {
        Log.i(CIPConstant.TAG, "clean " + type + ": " + size + " bytes");
        ICIPReporter r = reporter;
        if (r != null) {
            r.reportCleanRecord(type, size, extra);
        }
    }
}
