/*
 * Keeps one lazily created AnrDebugger that saves ANR trace diagnostics into the "anrTraceError"
 * CIP storage and later reports them through Babel. init must run first. Until it does, the
 * updateAnrCIPS overloads return without writing, and reportAnrLog does nothing because the
 * storage is null. Callers write the keys while handling an ANR. reportAnrLog logs them only when
 * IS_ANR_OCCUR is stored as true, then calls clearByDefaultConfig on the storage.
 */
package com.meituan;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.metrics.laggy.anr.AnrCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class AnrDebugger {
    public static final String TYPE = "type";
    public static final String IS_NATIVE_TRACE_ENABLE = "0_is_native_trace_enable";
    public static final String IS_COLLECT_ANR_TRACE_FILE_EMPTY = "1_is_collectAnr_trace_file_empty";
    public static final String IS_TRACE_EMPTY = "2_is_trace_empty";
    public static final String IS_ANR_OCCUR = "is_anr_occur";
    private static volatile AnrDebugger sInstance;
    /**
     * The flag is static but the storage is an instance field; they stay in step because
     * getInstance only ever hands out one instance.
     */
    private static volatile boolean isInit = false;
    private CIPStorageCenter anrStorage;

    private AnrDebugger() {
    }

    public static AnrDebugger getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance, and the second check stops two threads from each creating one.
        if (sInstance == null) {
            synchronized (AnrDebugger.class) {
                if (sInstance == null) {
                    sInstance = new AnrDebugger();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        if (!isInit) {
            anrStorage = CIPStorageCenter.instance(context, "anrTraceError", 2);
            isInit = true;
        }
    }

    public void reportAnrLog() {
        if (anrStorage != null && anrStorage.getBoolean(IS_ANR_OCCUR, false)) {
            // LinkedHashMap keeps insertion order, so the fields reach the log in the order type,
            // 0_, 1_, 2_.
            HashMap<String, Object> valueOption = new LinkedHashMap<>();
            // A key that was never written is reported as the text "null" instead of being left
            // out.
            valueOption.put(TYPE, anrStorage.getString(TYPE, "null"));
            valueOption.put(IS_NATIVE_TRACE_ENABLE, anrStorage.getString(IS_NATIVE_TRACE_ENABLE, "null"));
            valueOption.put(IS_COLLECT_ANR_TRACE_FILE_EMPTY, anrStorage.getString(IS_COLLECT_ANR_TRACE_FILE_EMPTY, "null"));
            valueOption.put(IS_TRACE_EMPTY, anrStorage.getString(IS_TRACE_EMPTY, "null"));
            Babel.log(new Log.Builder("").tag("anrTraceError").generalChannelStatus(true).optional(valueOption).build());
            anrStorage.clearByDefaultConfig();
        }
    }

    public void updateAnrCIPS(String key, boolean value) {
        if (!isInit) {
            return;
        }
        anrStorage.setBoolean(key, value);
    }

    public void updateAnrCIPS(String key, String value) {
        if (!isInit) {
            return;
        }
        anrStorage.setString(key, value);
    }

    public void updateAnrCIPS(String key, AnrCallback.ANR_DETECT_TYPE type) {
        if (!isInit) {
            return;
        }
        // Detect types other than SIGNAL and VSYNC, including null, leave the stored value
        // unchanged.
        if (AnrCallback.ANR_DETECT_TYPE.SIGNAL.equals(type)) {
            anrStorage.setString(key, "Signal");
        } else if (AnrCallback.ANR_DETECT_TYPE.VSYNC.equals(type)) {
            anrStorage.setString(key, "Vsync");
        }
    }
}
