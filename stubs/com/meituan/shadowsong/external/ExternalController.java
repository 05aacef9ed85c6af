// Stand-in for the ShadowSong tracer's ExternalController: the controller for traces started from app code; it
// allows any trace that names at least one provider.
package com.meituan.shadowsong.external;

import com.meituan.shadowsong.core.TraceController;

public class ExternalController implements TraceController {
    public static final int TRIGGER_EXTERNAL = 1;

    @Override
    public boolean isTraceAllowed(int providers) {
        return providers != 0;
    }
}
