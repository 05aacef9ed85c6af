package com.meituan.metrics.traffic.image;

import com.meituan.metrics.model.AbstractEvent;

/** An image download bigger than the monitor's limit: URL, size, picture size and the page it was on. */
public class BigImageEvent extends AbstractEvent {
    public final String url;
    public final long size;
    public final int width;
    public final int height;
    public final String activity;

    public BigImageEvent(String url, long size, int width, int height, String activity) {
        this.url = url;
        this.size = size;
        this.width = width;
        this.height = height;
        this.activity = activity;
    }

    @Override
    public String toString() {
        return "BigImageEvent{url=" + url + ", size=" + size + ", " + width + "x" + height + ", activity=" + activity + "}";
    }
}
