/*
 * Frame limits for CustomDecoder: a 1 MiB cap, and the length field is the fourth int, starting at
 * byte 12.
 */
package com.dianping.horai.old.lannet.core;

public class Config {
    public static final int MAX_FRAME_LENGTH = 1024 * 1024;
    public static final int LENGTH_FIELD_OFFSET = Integer.BYTES * 3;
    public static final int LENGTH_FIELD_LENGTH = Integer.BYTES;
    public static final int LENGTH_ADJUSTMENT = 0;
    public static final int INITIAL_BYTES_TO_STRIP = 0;
}
