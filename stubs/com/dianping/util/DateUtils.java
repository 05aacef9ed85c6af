// Stand-in for the Dianping util library (com.dianping.util): the clock.
package com.dianping.util;

public class DateUtils {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
