/*
 * Collects one report entry's fields in a Builder and copies them into a Log whose fields cannot
 * be reassigned. Setters may be called in any order before build, and any field left unset keeps
 * its default: null, 0, false, the Builder's creation time for ts, and an empty map for optional.
 */
package com.meituan.android.common.kitefly;

import java.util.HashMap;
import java.util.Map;

/** One report entry: a log text with its tag, channel, value and optional fields; built with Log.Builder. */
public class Log {
    public final String log;
    public final String tag;
    public final String reportChannel;
    public final String token;
    public final String details;
    public final String raw;
    public final double value;
    public final long ts;
    public final boolean lv4LocalStatus;
    public final boolean newLogStatus;
    public final boolean generalChannelStatus;
    public final Map<String, Object> optional;

    /**
     * Each field is copied from the builder, but optional is the builder's own map, so two Logs
     * built from one Builder share it and a change through either shows in both.
     */
    private Log(Builder b) {
        log = b.log;
        tag = b.tag;
        reportChannel = b.reportChannel;
        token = b.token;
        details = b.details;
        raw = b.raw;
        value = b.value;
        ts = b.ts;
        lv4LocalStatus = b.lv4LocalStatus;
        newLogStatus = b.newLogStatus;
        generalChannelStatus = b.generalChannelStatus;
        optional = b.optional;
    }

    @Override
    public String toString() {
        // Only tag, channel, value, log and optional are printed; token, details, raw, ts and the
        // three status flags stay out of the text.
        return "Log{tag=" + tag + ", channel=" + reportChannel + ", value=" + value + ", log=" + log + ", optional=" + optional + "}";
    }

    public static class Builder {
        private final String log;
        private String tag;
        private String reportChannel;
        private String token;
        private String details;
        private String raw;
        private double value;
        /**
         * Taken when the Builder is made, not when build runs, so a Builder held for a while
         * stamps its earlier time unless ts is set.
         */
        private long ts = System.currentTimeMillis();
        private boolean lv4LocalStatus;
        private boolean newLogStatus;
        private boolean generalChannelStatus;
        /**
         * Never null: optional replaces it only with a fresh map, so a built Log always has a
         * non-null optional.
         */
        private Map<String, Object> optional = new HashMap<>();

        public Builder(String log) {
            this.log = log;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder reportChannel(String reportChannel) {
            this.reportChannel = reportChannel;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder details(String details) {
            this.details = details;
            return this;
        }

        public Builder raw(String raw) {
            this.raw = raw;
            return this;
        }

        public Builder value(double value) {
            this.value = value;
            return this;
        }

        public Builder ts(long ts) {
            this.ts = ts;
            return this;
        }

        public Builder lv4LocalStatus(boolean status) {
            this.lv4LocalStatus = status;
            return this;
        }

        public Builder newLogStatus(boolean status) {
            this.newLogStatus = status;
            return this;
        }

        public Builder generalChannelStatus(boolean status) {
            this.generalChannelStatus = status;
            return this;
        }

        public Builder optional(Map<String, Object> optional) {
            // Copies the caller's map, so the caller's later puts do not reach the entry; null
            // gives an empty map, and each call replaces rather than merges.
            this.optional = optional == null ? new HashMap<String, Object>() : new HashMap<>(optional);
            return this;
        }

        public Log build() {
            return new Log(this);
        }
    }
}
