/*
 * Framing constants for the decoder: the 4-byte length field follows three 4-byte ints (offset
 * 12), and frames are capped at 1048576 bytes.
 */
package com.meituan.diancan.nbconnect.lannet.netty;

public class ConfigConst {
    /**
     * 最大字段长度
     */
    public static final int MAX_FRAME_LENGTH = 1048576;
    /**
     * 字段长度位、
     */
    public static final int LENGTH_FIELD_OFFSET = 4 * 3;
    /**
     * Message中一个长度为：length4
     */
    public static final int LENGTH_FIELD_LENGTH = 4;
    /**
     * 长度补偿值
     */
    public static final int LENGTH_ADJUSTMENT = 0;
    /**
     * 跳过字节数
     */
    public static final int INITIAL_BYTES_TO_STRIP = 0;
}
