/*
 * Defines string keys for events posted within the app. They are kept as compile-time constants in
 * a companion object, so they can be used where a constant expression is needed, such as
 * annotations or when branches. The keys cover the guide flow, network changes, media broadcast
 * play, pause and resume, shop configuration loading and messages. A larger group covers TV-side
 * connection, disconnection, timeouts, media changes, updates and Bluetooth status. Each value is
 * a distinct lowercase string. A sender and a listener match only when both use the same constant,
 * so changing a value breaks any listener still comparing against the old literal.
 */
package com.dianping.horai.constants

class EventManager {

    companion object {


        /**
         * Guide-flow keys, whose strings mirror the constant names in lowercase.
         */
        const val FINISH_GUIDE_ACTION = "finish_guide_action"

        const val SHOW_GUIDE_ACTION_BAR = "show_guide_action_bar"

        //网络状态发生变化
        const val NETWORK_STATUS_CHANGE = "network_status_change"

        /**
         * 开始播放多媒体广播
         */
        const val EVENT_MEDIA_PLAY = "media_playing"

        /**
         * 停止播放多媒体广播
         */
        const val EVENT_MEDIA_STOP = "media_stop"


        /**
         * TV播放多个广播的事件
         */
        const val EVENT_PLAY_BROADCAST = "play_broadcasts"

        /**
         * 暂停音频播放
         */
        const val EVENT_PAUSE_PLAY_MEDIA = "event_pause_play_media"

        /**
         * 继续音频播放
         */
        const val EVENT_RESUME_PLAY_MEDIA = "event_resume_play_media"


        /**
         * 店铺配置获取成功
         */
        const val EVENT_GET_SHOP_CONFIG_SUCCESS = "get_shop_config_success"

        /**
         * Tv连接成功
         */
        const val EVENT_TV_CONNECTED = "event_tv_connected"

        /**
         * TV正在通话中
         */
        const val EVENT_TV_IN_CALL = "event_tv_incall"

        /**
         * Tv过号识别
         */
        const val EVENT_TV_SKIP_NUM = "event_tv_skip_num"

        /**
         * Tv用餐识别
         */
        const val EVENT_TV_REPAST = "event_tv_repast"

        /**
         * 是否有升级包
         */
        const val EVENT_TV_VERSION = "event_tv_version"

        /**
         * Tv端店铺二维码关闭
         */
        const val EVENT_TV_QRCODE_SHOP_CLOSE = "event_tv_qrcode_close"

        /**
         * Tv断开连接
         */
        const val EVENT_TV_DISCONNECT = "event_tv_disconnect"

        /**
         * Tv连接正在占用中
         */
        const val EVENT_TV_CONNECT_INUSE = "event_tv_connect_in_use"

        /**
         * TV连接错误
         */
        const val EVENT_TV_CONNECT_ERROR = "event_tv_connect_error"

        /**
         * 需要Tv断开连接
         */

        const val EVENT_TV_DO_DISCONNECT = "event_tv_do_disconnect"

        /**
         * Tv超时
         */
        const val EVENT_TV_TIMEOUT = "event_tv_timeout"

        /**
         * TV 多媒体广播改变
         */
        const val EVENT_TV_MEDIAS = "event_tv_medias"

        /**
         * TV 多媒体广播删除
         */
        const val EVENT_TV_MEDIAS_DELETE = "event_tv_medias_del"

        /**
         * TV 收到升级的指令
         */
        const val EVENT_TV_UPDATE = "event_tv_update"

        /**
         * TV 蓝牙状态变化
         */
        const val EVENT_TV_BLUETOOTH_STATUS_CHANGED = "event_tv_bluetooth_status_changed"

        /**
         *  显示消息
         */
        const val EVENT_MESSAGE_SHOW = "event_message_show"
    }
}
