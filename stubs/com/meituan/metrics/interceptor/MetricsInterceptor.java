// Stand-in for the Metrics SDK's MetricsInterceptor: sees each event when it is made and when it is reported.
package com.meituan.metrics.interceptor;

import com.meituan.metrics.model.AbstractEvent;

public interface MetricsInterceptor {
    void onNewEvent(AbstractEvent event);

    void onReportEvent(AbstractEvent event);
}
