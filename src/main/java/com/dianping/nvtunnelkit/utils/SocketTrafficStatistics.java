package com.dianping.nvtunnelkit.utils;

import java.util.concurrent.atomic.AtomicLong;

/** Counts the bytes the tunnel sockets have written and read since the process started. */
public class SocketTrafficStatistics {
    public static final AtomicLong WRITE_BYTES = new AtomicLong();
    public static final AtomicLong READ_BYTES = new AtomicLong();

    public static void updateWriteBytesSize(long size) {
        if (size > 0) {
            WRITE_BYTES.addAndGet(size);
        }
    }

    /** A negative size (end of stream) counts nothing. */
    public static void updateReadBytesSize(long size) {
        if (size > 0) {
            READ_BYTES.addAndGet(size);
        }
    }
}
