// Stand-in for the Metrics SDK's MetricsTrafficManager: takes each finished TrafficRecord, logs it and hands it to
// the network interceptors added to Metrics; nothing is sent.
package com.meituan.metrics.traffic;

import android.util.Log;

import com.meituan.metrics.Metrics;

public class MetricsTrafficManager {
    private static final MetricsTrafficManager INSTANCE = new MetricsTrafficManager();

    public static MetricsTrafficManager getInstance() {
        return INSTANCE;
    }

    public void onTraffic(TrafficRecord record) {
        Log.d("MetricsTraffic", String.valueOf(record));
        for (MetricsNetworkInterceptor interceptor : Metrics.getInstance().getNetworkInterceptors()) {
            try {
                interceptor.onNetworkTraffic(record);
            } catch (Exception e) {
                Log.w("MetricsTraffic", "interceptor failed", e);
            }
        }
    }
}
