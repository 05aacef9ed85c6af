// Stand-in for the Metrics SDK's ANR callback: the ways an ANR is detected.
package com.meituan.metrics.laggy.anr;

public interface AnrCallback {
    enum ANR_DETECT_TYPE {
        SIGNAL,
        VSYNC
    }
}
