package com.dianping.nvtunnelkit.utils;

/** Small helpers of the tunnel kit. */
public class Utils {
    /** The current time in milliseconds. */
    public static long timestamp() {
        return System.currentTimeMillis();
    }
}
