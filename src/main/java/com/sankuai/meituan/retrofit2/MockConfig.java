/*
 * Holds process-wide mock routing settings: an on/off flag and a host prefix, off and empty by
 * default. Both fields are volatile, so a change made on one thread is seen by requests running on
 * others.
 */
package com.sankuai.meituan.retrofit2;

public class MockConfig {
    private static volatile boolean mockOn = false;
    private static volatile String host = "";

    public static boolean isMockOn() {
        return mockOn;
    }

    public static void setMockOn(boolean on) {
        mockOn = on;
    }

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        MockConfig.host = host;
    }
}
