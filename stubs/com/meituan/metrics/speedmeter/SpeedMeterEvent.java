// Stand-in for the Metrics SDK's SpeedMeterEvent: a timed sequence of steps; type 1 is the app launch, 2 a page.
package com.meituan.metrics.speedmeter;

import com.meituan.metrics.model.AbstractEvent;

import java.util.Map;

public class SpeedMeterEvent extends AbstractEvent {
    public static final int TYPE_LAUNCH = 1;
    public static final int TYPE_PAGE = 2;

    private final int type;
    private final String name;
    private final long duration;
    private final Map<String, Long> steps;

    public SpeedMeterEvent(int type, String name, long duration, Map<String, Long> steps) {
        this.type = type;
        this.name = name;
        this.duration = duration;
        this.steps = steps;
    }

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "SpeedMeterEvent{type=" + type + ", name=" + name + ", duration=" + duration + "ms, steps=" + steps + "}";
    }
}
