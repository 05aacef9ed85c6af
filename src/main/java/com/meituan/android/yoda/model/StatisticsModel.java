package com.meituan.android.yoda.model;

import android.util.Log;

import java.util.Map;

/** Statistics of the verification SDK: written to the log, nothing is uploaded. */
public final class StatisticsModel {
    private final Map<String, Object> collection;

    private StatisticsModel(Map<String, Object> collection) {
        this.collection = collection;
    }

    /** A statistics event built from its fields (bid, cid, ...). */
    public static StatisticsModel create(Map<String, Object> collection) {
        return new StatisticsModel(collection);
    }

    /** Writes the event as a view. */
    public void writeMV() {
        Log.i("YodaStatistics", "view " + collection);
    }

    /** Writes the event as a click. */
    public void writeMC() {
        Log.i("YodaStatistics", "click " + collection);
    }

    /** Keeps the errors met on the way, in the log. */
    public static final class ErrorStorage {
        private static final ErrorStorage INSTANCE = new ErrorStorage();

        private ErrorStorage() {
        }

        public static ErrorStorage instance() {
            return INSTANCE;
        }

        public void store(String message, Object source, Object extra) {
            Log.w("YodaErrorStorage", message + " (" + (source == null ? "" : source.getClass().getSimpleName()) + ")"
                    + (extra == null ? "" : " " + extra));
        }
    }
}
