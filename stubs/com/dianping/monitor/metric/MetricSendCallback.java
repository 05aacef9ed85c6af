// Stand-in for the Dianping monitor library (com.dianping.monitor.metric): told whether an immediate send worked.
package com.dianping.monitor.metric;

public interface MetricSendCallback {
    void onResult(boolean success);
}
