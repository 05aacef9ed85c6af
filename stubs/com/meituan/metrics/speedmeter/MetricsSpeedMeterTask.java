// Stand-in for the Metrics SDK's MetricsSpeedMeterTask: times the steps of a page from its creation; report hands a
// SpeedMeterEvent to Metrics (android.util.Log; nothing is sent).
package com.meituan.metrics.speedmeter;

import android.os.SystemClock;

import com.meituan.metrics.Metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricsSpeedMeterTask {
    private final int type;
    private final String name;
    private final long start = SystemClock.elapsedRealtime();
    private final Map<String, Long> steps = new LinkedHashMap<>();

    MetricsSpeedMeterTask(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public static MetricsSpeedMeterTask createPageSpeedMeterTask(Object page) {
        return new MetricsSpeedMeterTask(SpeedMeterEvent.TYPE_PAGE, page == null ? "" : page.getClass().getName());
    }

    public synchronized MetricsSpeedMeterTask recordStep(String step) {
        steps.put(step, SystemClock.elapsedRealtime() - start);
        return this;
    }

    public synchronized void report() {
        long duration = SystemClock.elapsedRealtime() - start;
        Metrics.getInstance().report(new SpeedMeterEvent(type, name, duration, new LinkedHashMap<>(steps)));
    }
}
