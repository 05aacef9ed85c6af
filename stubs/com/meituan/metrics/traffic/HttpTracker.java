// Stand-in for the Metrics SDK's HttpTracker: starts the tracking of one connection.
package com.meituan.metrics.traffic;

public final class HttpTracker {
    private HttpTracker() {
    }

    public static HttpConnectionTracker trackConnection(String url, MetricsTrafficManager manager) {
        return new HttpConnectionTracker(url, manager);
    }
}
