/*
 * Watches network responses and, when one is an image at or above a size limit, adds a big-image
 * event with its URL, body size and the current activity to the metrics cache. The limit is given
 * in kilobytes and stored in bytes.
 */
package com.meituan.metrics.traffic.image;

import android.text.TextUtils;

import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.traffic.MetricsNetworkInterceptor;
import com.meituan.metrics.traffic.TrafficRecord;

import java.util.List;
import java.util.Map;

/**
 * 大图监控
 */
public class BigImageMonitor implements MetricsNetworkInterceptor {

    private final int threshold;

    public BigImageMonitor(int threshold) {
        // Shifting left by 10 multiplies by 1024, so a threshold of 200 becomes 204800 bytes.
        this.threshold = threshold << 10;
    }

    @Override
    public void onNetworkTraffic(TrafficRecord record) {
        if (record == null) {
            return;
        }
        // Exceptions from reading headers or caching are printed instead of being passed on to the
        // caller.
        try {
            for (Map.Entry<String, List<String>> header : record.getResponseHeaders().entrySet()) {
                if (TextUtils.equals(header.getKey(), "Content-Type") && header.getValue().size() > 0) {
                    if (header.getValue().get(0).startsWith("image/") && record.getResponseBodySize() >= threshold) {
                        MetricsCacheManager.getInstance().addToCache(new BigImageEvent(record.getUrl(), record.getResponseBodySize(), 0, 0, MetricsActivityLifecycleManager.currentActivity));
                    }
                    // Stops at the first Content-Type header whether or not it matched, and only
                    // that header's first value is checked.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
