/*
 * Gathers float values per key and string tags between sends, under the instance lock, so several
 * threads can add at once. send logs the whole batch in one line and then empties both maps. Keys
 * keep the order in which they were first added.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects named metric values and tags for one app; send() writes them to the log (nothing is
 * uploaded) and starts a new batch.
 */
public class MetricMonitorService {
    private static final String TAG = "MetricMonitorService";

    private final int appId;
    private final Context context;
    private final Map<String, List<Float>> values = new LinkedHashMap<>();
    private final Map<String, String> tags = new LinkedHashMap<>();

    public MetricMonitorService(int appId, Context context) {
        this.appId = appId;
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * Values under the same key accumulate: adding [1.0] and then [2.0, 3.0] to "load" leaves
     * [1.0, 2.0, 3.0]. A null key or list is ignored.
     */
    public synchronized MetricMonitorService addValues(String key, List<Float> list) {
        if (key != null && list != null) {
            List<Float> kept = values.get(key);
            if (kept == null) {
                kept = new ArrayList<>();
                values.put(key, kept);
            }
            kept.addAll(list);
        }
        return this;
    }

    public synchronized MetricMonitorService addTags(String key, String value) {
        // A repeated key overwrites the earlier tag, and a null value is stored as is.
        if (key != null) {
            tags.put(key, value);
        }
        return this;
    }

    public synchronized void send() {
        // Tags alone are not sent; they stay and go out with the next batch that has values.
        if (values.isEmpty()) {
            return;
        }
        Log.i(TAG, "metric app=" + appId + " values=" + values + " tags=" + tags);
        values.clear();
        tags.clear();
    }
}
