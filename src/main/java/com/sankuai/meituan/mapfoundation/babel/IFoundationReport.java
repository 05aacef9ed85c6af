package com.sankuai.meituan.mapfoundation.babel;

/** The host's reporter of foundation events, set through MapFoundation.setIFoundationReport. */
public interface IFoundationReport {
    /** One timing: its key, the duration in milliseconds and its attributes as JSON text. */
    void getPerformanceParams(String key, long value, String attrs);
}
