// Stand-in for the MetricX performance-metrics SDK: keeps the app environment the host registers; nothing is uploaded.
package com.meituan.android.common.metricx;

public final class MetricX {
    private static final MetricX INSTANCE = new MetricX();
    private volatile AppEnvironment appEnvironment;

    private MetricX() {
    }

    public static MetricX getInstance() {
        return INSTANCE;
    }

    public void setAppEnvironment(AppEnvironment environment) {
        this.appEnvironment = environment;
    }

    public AppEnvironment getAppEnvironment() {
        return appEnvironment;
    }

    /** What the host app tells the metrics about itself. */
    public interface AppEnvironment {
        String getAppVersion();

        long getVersionCode();

        String getToken();

        String getAppName();

        String getChannel();

        String getUuid();

        String getUserId();
    }
}
