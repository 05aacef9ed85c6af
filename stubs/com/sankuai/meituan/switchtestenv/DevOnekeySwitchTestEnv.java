// Stand-in for the Meituan dev tool DevOnekeySwitchTestEnv (one-key switch to test servers): no forwarding
// rules are set, so every request keeps its URL.
package com.sankuai.meituan.switchtestenv;

import android.content.Context;

public final class DevOnekeySwitchTestEnv {
    private DevOnekeySwitchTestEnv() {
    }

    /** Would watch for changed forwarding rules; there are none. */
    public static void initForwardRulesChangeListener(Context context) {
    }

    /** The URL a forwarding rule sends {@code url} to, or null when no rule matches. */
    public static String getRuleUrl(Context context, String url) {
        return null;
    }
}
