/*
 * Lists the message code values of the LAN protocol, compared against Message.getCode().
 * Dispatcher sends CODE_HEART as its heartbeat. LanNetUtils.parseApiDada reads message data as
 * API1Data only for the four sync codes, 96 to 99.
 */
package com.dianping.horai.utils.lannet.business;

/**
 * 用于设置chnael.pipeline.message.code的枚举
 */
public class CodeConstants {

    /**
     * Code that Dispatcher.sendHeartData puts on each heartbeat, sent every 15 s while connected.
     */
    public static final int CODE_HEART = 0;
    public static final int CODE_TV_HEART = 1000;
    public static final int CODE_TV_CONNECT_SUCCESS = 1002;
    public static final int CODE_CALLNUM = 100;
    public static final int CODE_REPAST = 101;
    public static final int CODE_PAST = 102;
    public static final int CODE_CANCEL = 103;
    public static final int CODE_PLAY_CALLNUM = 104;
    public static final int CODE_PLAY_BROADCAST = 105;

    /**
     * This code and the three below it are the only codes parseApiDada turns into API1Data; any
     * other code gives an empty API1Data.
     */
    public static final int CODE_SYCN_ALL_DATA = 99;
    public static final int CODE_SYCN_QUEUE_DATA = 98;
    public static final int CODE_SYCN_BROADCAST_DATA = 97;
    public static final int CODE_SYCN_CUSTOMVOICE_DATA = 96;
    public static final int CODE_LOAD_PRINTER_DATA = 95;//加载小票模板
    public static final int CODE_LOAD_ALLDATA = 109;//加载API1所有数据

    public static final int CODE_MODIFY = 106;
    public static final int CODE_PRINT = 107;
    public static final int CODE_LOGOUT = 108;
    public static final int CODE_REPLY_RESULT = 110;

    public static final int CODE_TIME_TEST = 111;
}
