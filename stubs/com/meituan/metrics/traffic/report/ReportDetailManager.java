// Stand-in for the Metrics SDK's ReportDetailManager: request details are tracked once Metrics is initialised
// (tracked traffic goes to the log and the app's interceptors only).
package com.meituan.metrics.traffic.report;

import com.meituan.metrics.Metrics;

public class ReportDetailManager {
    private static final ReportDetailManager INSTANCE = new ReportDetailManager();

    public static ReportDetailManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnable() {
        return Metrics.getInstance().isInitialized();
    }
}
