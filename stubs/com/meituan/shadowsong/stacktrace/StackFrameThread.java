// Stand-in for the ShadowSong tracer's stack sampling provider: registers its provider names; samples nothing.
package com.meituan.shadowsong.stacktrace;

import android.content.Context;

import com.meituan.shadowsong.core.BaseTraceProvider;

public class StackFrameThread extends BaseTraceProvider {
    public StackFrameThread(Context context) {
        super("stack_trace", "wall_time_stack_trace", "native_stack_trace");
    }
}
