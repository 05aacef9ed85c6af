package com.dianping.horai.localservice.utils;

/**
 * Snowflake id generator for queue order ids: milliseconds since 2018-01-01 in the high bits, then
 * the worker id (10 bits), then a per-millisecond sequence (12 bits). Ids of one generator only
 * grow; when the clock steps back, ids continue from the last time used.
 */
public class SnowFlakeSequence {
    private static final long EPOCH = 1514736000000L;
    private static final long WORKER_BITS = 10L;
    private static final long SEQUENCE_BITS = 12L;
    private static final long MAX_WORKER = ~(-1L << WORKER_BITS);
    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

    private final long workerId;
    private long sequence = 0L;
    private long lastTimestamp = -1L;

    public SnowFlakeSequence(long workerId) {
        this.workerId = workerId & MAX_WORKER;
    }

    public synchronized long nextId() {
        long timestamp = Math.max(System.currentTimeMillis(), lastTimestamp);
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                timestamp = lastTimestamp + 1;
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        return ((timestamp - EPOCH) << (WORKER_BITS + SEQUENCE_BITS)) | (workerId << SEQUENCE_BITS) | sequence;
    }
}
