// Stand-in for the Dianping monitor library (com.dianping.monitor.metric): something that sends metrics.
package com.dianping.monitor.metric;

public interface MetricSender2 {
    void sendNow(MetricData metricData, MetricSendCallback callback);

    void send(MetricData metricData);

    /** Sampling rate (percent) for the metric. */
    int getConfigRateData(String metricName);

    void flush();
}
