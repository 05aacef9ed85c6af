package com.meituan.android.yoda.model;

import android.util.Log;

/** Statistics of the verification SDK: written to the log, nothing is uploaded. */
public final class StatisticsModel {
    private StatisticsModel() {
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
