// Stand-in for the Metrics SDK's MetricsNetworkInterceptor: told of each tracked request's traffic.
package com.meituan.metrics.traffic;

public interface MetricsNetworkInterceptor {
    void onNetworkTraffic(TrafficRecord record);
}
