/*
 * Framing constants: the body-length int sits at header offset 12 and is four bytes long, and
 * frames are capped at 1 MiB.
 */
package com.dianping.horai.utils.lannet.core;

public class Config {
    public static final int MAX_FRAME_LENGTH = 1 * 1024 * 1024;
    public static final int LENGTH_FIELD_OFFSET = 12;
    public static final int LENGTH_FIELD_LENGTH = 4;
    public static final int LENGTH_ADJUSTMENT = 0;
    public static final int INITIAL_BYTES_TO_STRIP = 0;
}
