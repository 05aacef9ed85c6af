/*
 * Defines named negative int codes for buffer end and error states, from -1 down to -8, each
 * distinct so a caller can tell them apart.
 */
package com.meituan.ai.speech.embedtts.constant;

public class CacheDataConstants {

    public static final int BUFFER_END = -1;
    public static final int BUFFER_ALL_END = -2;
    public static final int BUFFER_GET_ERROR_SEGMENT_ID = -3;
    public static final int BUFFER_END_ERROR_TASK_NULL = -4;
    public static final int BUFFER_END_ERROR_DATA_EMPTY = -5;
    public static final int BUFFER_END_ERROR_DATA_EXCEPTION = -6;
    public static final int BUFFER_END_ERROR_CALCULATE = -7;
    public static final int BUFFER_END_ERROR_GET_EXCEPTION = -8;

}
