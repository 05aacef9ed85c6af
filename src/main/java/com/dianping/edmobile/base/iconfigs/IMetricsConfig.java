/*
 * Gives the metrics SDK its app name, token and configuration object.
 */
package com.dianping.edmobile.base.iconfigs;

import com.meituan.metrics.config.MetricsConfig;

public interface IMetricsConfig {

    String metricsAppName();

    String metricsToken();

    MetricsConfig getMetricsConfig();
}
