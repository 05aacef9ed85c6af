/*
 * Integer codes for the local message protocol, grouped by direction and purpose: 3000s are
 * server-to-client config codes, 2000s queue codes, 4000s client-to-server action codes, 1000s
 * connection events and 5000s broadcast actions.
 */
package com.dianping.horai.localconnect.core;

public class MessageCode {
    /**
     * Server : Client
     */

    public static final int CODE_CONFIG_BASE = 3000;

    /**
     * Declared first but numbered 3009, after the printer template code, so the table codes run
     * 3001 to 3009.
     */
    public static final int CODE_CONFIG_CUSTOM_TABLE = 3009; //台位类型

    public static final int CODE_CONFIG_TABLE = 3001;

    public static final int CODE_CONFIG_PROMOTION = 3002;

    public static final int CODE_CONFIG_CALLPACKAGE = 3003;

    public static final int CODE_CONFIG_TV_VERSION = 3004; //TV 版本信息

    public static final int CODE_CONFIG_TV_CONFIG = 3005; //TV 配置信息

    public static final int CODE_CONFIG_TV_MEDIA_LIST = 3006; //TV 背景媒体资源列表

    public static final int CODE_CONFIG_TV_TEMPLATE = 3007; //TV 模板

    public static final int CODE_CONFIG_PRINTER_TEMPLATE = 3008; //打印模板


    public static final int CODE_QUEUE_LIST = 2001;

    public static final int CODE_QUEUE_CREATE = 2002;

    public static final int CODE_QUEUE_CHANGE = 2003;

    public static final int CODE_QUEUE_UPDATE = 2004;

    public static final int CODE_QUEUE_CREATE_FAIL = 2005;

    public static final int CODE_QUEUE_LIST_INFO = 2006; // 新版排队列表信息

    public static final int CODE_QUEUE_CALL_INFO = 2007; // 新版排队广播信息


    /**
     * Client : Server
     */

    public static final int CODE_ACTION_GET_TABLE = 4001;

    /**
     * Request codes share their last digit with the config code for table, promotion, call
     * package, TV version and TV config (4001/3001 to 4005/3005), but the printer template is 4007
     * here and 3008 among the config codes.
     */
    public static final int CODE_ACTION_GET_PROMOTION = 4002;

    public static final int CODE_ACTION_GET_CALLPACKAGE = 4003;

    public static final int CODE_ACTION_GET_TV_VERSION = 4004; //获取 TV 版本信息

    public static final int CODE_ACTION_GET_TV_CONFIG = 4005; //获取 TV 配置信息

    public static final int CODE_ACTION_POST_TV_MEDIA = 4006; //TV 媒体资源信息

    public static final int CODE_ACTION_GET_PRINTER_TEMPLATE = 4007; //获取打印模板信息

    /**
     * Queue actions jump to 4011, leaving 4008 to 4010 unused in this table.
     */
    public static final int CODE_ACTION_QUEUE_CHANGE = 4011;

    public static final int CODE_ACTION_QUEUE_CALL = 4012;

    public static final int CODE_ACTION_QUEUE_CANCEL = 4013;

    /**
     * 系统消息
     */

    public static final int CODE_CONNECT_SUCCESS = 1001;

    /**
     * 1002 is also CodeConstants.CODE_TV_CONNECT_SUCCESS, so the receiver must know which table a
     * code comes from.
     */
    public static final int CODE_DISCONNECT_SUCCESS = 1002;

    /**
     * 广播业务
     */
    public static final int CODE_ACTION_CALL_PLAY = 5002;

    public static final int CODE_ACTION_CALL_STOP = 5003;

    public static final int CODE_ACTION_BROADCAST = 5004;

    public static final int CODE_ACTION_BROADCAST_STOP = 5005;

    public static final int CODE_ACTION_CTV_LOGIN = 5006;

    public static final int CODE_ACTION_CTV_LOGIN_RESULT = 5007;

    public static final int CODE_ACTION_CTV_SEARCH = 5008;

    public static final int CODE_ACTION_CTV_SEARCH_DEVICES = 5009;
}
