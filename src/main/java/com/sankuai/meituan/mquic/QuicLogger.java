package com.sankuai.meituan.mquic;

/** Whether the QUIC client writes its debug log. */
public class QuicLogger {
    public static volatile boolean LOG_DEBUG = false;
}
