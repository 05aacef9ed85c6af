// Stand-in for the ShadowSong tracer's TraceController: decides, for its trigger, whether a trace may run.
package com.meituan.shadowsong.core;

public interface TraceController {
    boolean isTraceAllowed(int providers);
}
