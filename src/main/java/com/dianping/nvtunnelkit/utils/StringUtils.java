package com.dianping.nvtunnelkit.utils;

/** String checks of the tunnel kit. */
public class StringUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
