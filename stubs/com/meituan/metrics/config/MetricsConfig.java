// Stand-in for the Metrics SDK's MetricsConfig: the app's identity for metrics and its crash report strategy
// (by default every exception is reported, to the log only).
package com.meituan.metrics.config;

import com.meituan.snare.ExceptionHandler;
import com.meituan.snare.Strategy;

public abstract class MetricsConfig {
    public String getUuid() {
        return "";
    }

    public String getToken() {
        return "";
    }

    public String getAppName() {
        return "";
    }

    public String getChannel() {
        return "";
    }

    public String getUserId() {
        return "";
    }

    public Strategy getReportStrategy() {
        return new Strategy() {
            @Override
            public boolean needReport(int pid, Thread t, Throwable e, ExceptionHandler handler) {
                return true;
            }
        };
    }
}
