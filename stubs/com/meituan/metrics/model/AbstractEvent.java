// Stand-in for the Metrics SDK's AbstractEvent: a metrics event (events go to android.util.Log only).
package com.meituan.metrics.model;

public abstract class AbstractEvent {
    private final long timestamp = System.currentTimeMillis();

    public long getTimestamp() {
        return timestamp;
    }
}
