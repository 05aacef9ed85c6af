/*
 * Integer message codes for the local connection, in ranges: heartbeat 0, sync and load codes 95
 * to 99, codes 100 to 111, codes 200 to 203, and TV codes from 1000.
 */
package com.dianping.horai.localconnect.core;

public class CodeConstants {
    public static final int CODE_HEART = 0;
    public static final int CODE_SYCN_CUSTOMVOICE_DATA = 96;
    public static final int CODE_SYCN_BROADCAST_DATA = 97;
    public static final int CODE_SYCN_QUEUE_DATA = 98;
    public static final int CODE_SYCN_ALL_DATA = 99;
    public static final int CODE_CALLNUM = 100;
    public static final int CODE_REPAST = 101;
    public static final int CODE_PAST = 102;
    public static final int CODE_CANCEL = 103;
    public static final int CODE_PLAY_CALLNUM = 104;
    public static final int CODE_PLAY_BROADCAST = 105;
    public static final int CODE_MODIFY = 106;
    public static final int CODE_PRINT = 107;
    public static final int CODE_INFO_CHANGE = 200;
    public static final int CODE_PLAY_CONTENT = 201;
    public static final int CODE_SHOP_CONFIG = 202;
    public static final int CODE_STOP_BROADCAST = 203;
    /**
     * 109, 108 and 95 are declared out of numeric order, so check the whole class before reusing a
     * number.
     */
    public static final int CODE_LOAD_ALLDATA = 109;
    public static final int CODE_LOAD_PRINTER_DATA = 95;
    public static final int CODE_REPLY_RESULT = 110;
    public static final int CODE_LOGOUT = 108;
    // 时光测试
    public static final int CODE_TIME_TEST = 111;

    /**
     * The same value 1002 is MessageCode.CODE_DISCONNECT_SUCCESS.
     */
    public static final int CODE_TV_CONNECT_SUCCESS = 1002;


    public static final int CODE_TV_HEART = 1000;  // 心跳
}
