/*
 * Wraps a debug event code and an optional payload and publishes it on the default RxBus, but only
 * while NVGlobal.debug() is true; otherwise post does nothing.
 */
package com.dianping.nvnetwork.debug;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.util.RxBus;

public class NVDebugEvent {

    public NVDebugEventCode code;

    public Object data;

    private NVDebugEvent(NVDebugEventCode code, Object data) {
        this.code = code;
        this.data = data;
    }

    public static void post(NVDebugEventCode code) {
        post(code, null);
    }

    public static void post(NVDebugEventCode code, Object data) {
        if (NVGlobal.debug()) {
            RxBus.getDefault().post(new NVDebugEvent(code, data));
        }
    }
}
