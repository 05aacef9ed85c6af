// Stand-in for the Metrics SDK's MetricsCacheManager: keeps the last events in memory and logs them; nothing is sent.
package com.meituan.metrics.cache;

import android.util.Log;

import com.meituan.metrics.model.AbstractEvent;

import java.util.LinkedList;

public class MetricsCacheManager {
    private static final int MAX = 100;
    private static final MetricsCacheManager INSTANCE = new MetricsCacheManager();
    private final LinkedList<AbstractEvent> cache = new LinkedList<>();

    public static MetricsCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addToCache(AbstractEvent event) {
        if (event == null) {
            return;
        }
        Log.i("MetricsCache", String.valueOf(event));
        cache.add(event);
        if (cache.size() > MAX) {
            cache.removeFirst();
        }
    }
}
