/*
 * Negative sentinels returned where a buffer or request index is expected, so they cannot be
 * mistaken for a zero-based index.
 */
package com.meituan.ai.speech.embedtts.constant;

public class PlayerConstants {

    /**
     * 结束标识位,-1代表播放完成，或者没有找到
     */
    public static final int BUFFER_END = -1;

    /**
     * 结束标识位,-2代表所有效果播完了
     */
    public static final int BUFFER_ALL_END = -2;

    /**
     * 获取错误segmentId的返回标志，为-3
     */
    public static final int BUFFER_GET_ERROR_SEGMENT_ID = -3;
}
