/*
 * Integer state codes for a playback request's cache. Values 1 to 7 follow a streamed request from
 * waiting for its first audio through buffering and playing to completion or teardown, and 10 to
 * 13 track on-demand audio as its packets arrive. The gap after 7 keeps the two groups apart.
 */
package com.meituan.ai.speech.embedtts.constant;

public class CacheStatus {

    /**
     * 首段结果 还没返回语音
     */
    public static final int WAITING = 1;

    /**
     * 开始播报
     */
    public static final int START = 2;

    /**
     * 缓冲
     */
    public static final int BUFFERING = 3;

    /**
     * 首段结果返回语音
     */
    public static final int RETURN_READY = 4;

    /**
     * 正在播放语音
     */
    public static final int RETURNING = 5;

    /**
     * 播放结束
     */
    public static final int COMPLETE = 6;

    /**
     * 停止播放
     */
    public static final int DESTROY = 7;

    /**
     * 点播语音等待中
     */
    public static final int DOT_WAITING = 10;

    /**
     * 点播语音收包中，但没有达到首段包的限制，所以buffer还是-1
     */
    public static final int DOT_RECEIVING = 11;

    /**
     * 点播语音收包完成
     */
    public static final int DOT_COMPLETE = 12;

    /**
     * 点播语音收包中，buffer不再-1
     */
    public static final int DOT_FETCHED_DATA = 13;

}
