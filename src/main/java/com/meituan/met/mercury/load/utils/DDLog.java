/*
 * Builds an entry by chaining `putExtra`; extras keep insertion order.
 */
package com.meituan.met.mercury.load.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/** One loader log entry: a message and named extras. */
public class DDLog {
    public final String message;
    public final Map<String, Object> extras = new LinkedHashMap<>();

    public DDLog(String message) {
        this.message = message;
    }

    public DDLog putExtra(String key, Object value) {
        extras.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        // With no extras only the message prints; otherwise the map follows a space, e.g. "done
        // {size=3, ok=true}".
        return message + (extras.isEmpty() ? "" : " " + extras);
    }
}
