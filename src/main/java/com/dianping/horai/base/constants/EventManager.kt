/*
 * Groups event-name strings as compile-time constants in a companion object, so callers read them
 * as EventManager.X without creating an instance, and each value is inlined where it is used.
 * EventManager itself holds no state or behavior. All values are distinct, so code that matches on
 * these strings can tell every key apart.
 */
package com.dianping.horai.base.constants

class EventManager {
    companion object {

        const val SHOW_GUIDE_ACTION_BAR = "show_guide_action_bar"
        const val FINISH_GUIDE_ACTION = "finish_guide_action"
        const val EVENT_TV_SKIP_NUM = "event_tv_skip_num"

        const val EVENT_TV_VERSION = "event_tv_version"
        const val EVENT_TV_UPDATE = "event_tv_update"
        const val EVENT_TV_TIMEOUT = "event_tv_timeout"
        const val EVENT_TV_REPAST = "event_tv_repast"
        /**
         * The string drops the SHOP part of the constant name, so searching for the value will not
         * find it under this name.
         */
        const val EVENT_TV_QRCODE_SHOP_CLOSE = "event_tv_qrcode_close"
        /**
         * The value is shortened to del, so a text search for delete misses this key.
         */
        const val EVENT_TV_MEDIAS_DELETE = "event_tv_medias_del"
        const val EVENT_TV_MEDIAS = "event_tv_medias"
        const val EVENT_TV_IN_CALL = "event_tv_incall"
        const val EVENT_TV_DO_DISCONNECT = "event_tv_do_disconnect"
        const val EVENT_TV_DISCONNECT = "event_tv_disconnect"
        const val EVENT_TV_CONNECT_ERROR = "event_tv_connect_error"
        const val EVENT_TV_CONNECTED = "event_tv_connected"
        const val EVENT_TV_CONNECT_INUSE = "event_tv_connect_in_use"
        const val EVENT_TV_BLUETOOTH_STATUS_CHANGED = "event_tv_bluetooth_status_changed"
        const val EVENT_MESSAGE_SHOW = "event_message_show"

        const val NETWORK_STATUS_CHANGE = "network_status_change"
        /**
         * The value is media_playing rather than anything built from the constant name, and it
         * lacks the event prefix.
         */
        const val EVENT_MEDIA_PLAY = "media_playing"
        const val EVENT_MEDIA_STOP = "media_stop"
        const val EVENT_PAUSE_PLAY_MEDIA = "event_pause_play_media"
        const val EVENT_RESUME_PLAY_MEDIA = "event_resume_play_media"
        const val EVENT_GET_SHOP_CONFIG_SUCCESS = "get_shop_config_success"
        const val EVENT_GENERATE_FIRST_QUEUE = "generate_first_queue"
        /**
         * The string is plural while the constant name is singular, so match on the constant
         * rather than retyping the value.
         */
        const val EVENT_PLAY_BROADCAST = "play_broadcasts"
    }
}
