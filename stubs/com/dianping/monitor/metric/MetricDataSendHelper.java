// Stand-in for the Dianping monitor library (com.dianping.monitor.metric): batches metrics for its callback to format;
// the payload is written to android.util.Log and sent nowhere.
package com.dianping.monitor.metric;

import android.util.Log;

import java.util.Collections;

public class MetricDataSendHelper {
    private static final String TAG = "MetricDataSendHelper";

    public interface Callback {
        String getUrl(String userAgent, String deviceToken, String originalUrl);

        String transformSendData(java.util.List<MetricData> dataList);
    }

    private final Callback callback;
    private boolean selfMetricData;
    private boolean forceUseRaptorTunnel;

    public MetricDataSendHelper(Callback callback, boolean sendImmediately) {
        this.callback = callback;
    }

    public void setIsSelfMetricData(boolean selfMetricData) {
        this.selfMetricData = selfMetricData;
    }

    public void setIsForceUseRaptorTunnel(boolean force) {
        this.forceUseRaptorTunnel = force;
    }

    public void initSamplingConfig() {
    }

    public void send(MetricData data) {
        Log.i(TAG, "not sent: " + callback.transformSendData(Collections.singletonList(data)));
    }

    /** Every metric is sampled in full (100 percent). */
    public int getConfigRateData(String metricName) {
        return 100;
    }
}
