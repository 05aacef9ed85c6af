// Stand-in for the Dianping network library (com.dianping.nvnetwork.util): the clock.
package com.dianping.nvnetwork.util;

public class DateUtil {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
