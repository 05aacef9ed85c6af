// Stand-in for the Metrics SDK's MetricsDebugInterceptor: writes each event to android.util.Log.
package com.meituan.metrics.interceptor;

import android.util.Log;

import com.meituan.metrics.model.AbstractEvent;

public class MetricsDebugInterceptor implements MetricsInterceptor {
    private static final String TAG = "MetricsDebug";

    @Override
    public void onNewEvent(AbstractEvent event) {
        Log.d(TAG, "new " + event);
    }

    @Override
    public void onReportEvent(AbstractEvent event) {
        Log.d(TAG, "report " + event);
    }
}
