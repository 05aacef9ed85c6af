package com.dianping.monitor.impl;

/**
 * The v3 metric sender of the monitor. SelfMetricSendManager follows its definitions and locks on
 * this class while it creates its own instance.
 */
final class MetricSendV3Manager {
    private MetricSendV3Manager() {
    }
}
