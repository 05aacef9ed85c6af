// Stand-in for the ShadowSong tracer's ExternalTraceControl: starting and stopping a trace are logged; nothing is
// recorded.
package com.meituan.shadowsong.external.api;

import android.util.Log;

public final class ExternalTraceControl {
    private static volatile boolean tracing;

    private ExternalTraceControl() {
    }

    public static boolean startTrace(int providers, int cpuSamplingRateMs) {
        if (tracing) {
            return false;
        }
        tracing = true;
        Log.i("ShadowSong", "trace start requested, providers=0x" + Integer.toHexString(providers)
                + ", sampling=" + cpuSamplingRateMs + "ms (not recorded)");
        return true;
    }

    public static void stopTrace() {
        if (tracing) {
            tracing = false;
            Log.i("ShadowSong", "trace stopped");
        }
    }
}
