// Stand-in for the Pike push SDK (com.dianping.sdk.pike): its settings; debug mode is off and no debug address is set.
package com.dianping.sdk.pike;

import com.dianping.nvtunnelkit.kit.TunnelConfig;

public class PikeCoreConfig {
    private static final TunnelConfig TUNNEL_CONFIG = new TunnelConfig();

    public static TunnelConfig getTunnelConfig() {
        return TUNNEL_CONFIG;
    }

    public static boolean isDebug() {
        return false;
    }

    /** "host:port" used in debug mode, or null. */
    public static String getDebugIpAndPort() {
        return null;
    }
}
