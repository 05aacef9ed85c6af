/*
 * Holds mutable per-instance printer timing and reconnect settings with defaults; the static
 * DEFAULT_RECONNECT_TIME stays 0 unless assigned.
 */
package com.dianping.znct.holy.printer.common.utils;

public class PrintConfig {
    /**
     * WIFI等的保活时间
     */
    public int keepAliveInterval = 5000;
    /**
     * 重连第一次等待时间
     */
    public int reconnectInterval = 1000;
    /**
     * 重连其他次等待时间
     */
    public int reconnectLongInterval = 60000;
    /**
     * 重连次数
     */
    public int reconnectTime = 3;
    /**
     * 打印间隔时间
     */
    public int printInterval = 500;


    public static int DEFAULT_RECONNECT_TIME;
}
