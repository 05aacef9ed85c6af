/*
 * Collects string constants used as keys in a companion object, so callers read them as
 * SharedPreferencesConstants.NAME with no instance. The string values follow no single pattern:
 * some are upper case, some lower, and a few differ in wording from their constant names. The
 * string itself is therefore what identifies each entry.
 */
package com.dianping.horai.base.constants

/**
 * Holds no state; every const val is inlined into callers at compile time, so a changed value only
 * takes effect where callers are recompiled.
 */
class SharedPreferencesConstants {
    companion object {
        /**通用Key*/
        const val LAST_RESET_TIME = "last_reset_time"
        const val TABLE_TYPE_SYNC_STATUS = "table_type_sync_status"
        const val TIP_STATUS = "tip_status"
        const val LOCAL_CONFIG = "local_config"
        const val SCREEN_CONFIG = "screen_config"

        const val SP_CALL_CHECK_DING = "SP_CALL_CHECK_DING"

        const val SP_MERGE_CALL = "SP_MERGE_CALL"
        /**设置的语音包id **/
        const val SP_CUSTOM_PACKAGE_ID = "SP_CUSTOM_PACKAGE_ID"
        /** 语音播报包的大小 **/
        const val SP_CUSTOM_PACKAGE_SIZE = "SP_CUSTOM_PACKAGE_size"
        const val SP_CALL_VOICE_PACKAGE_CONFIG = "SP_CALL_VOICE_PACKAGE_CONFIG"
        /**
         * The string is lowercase and drops the word config that the constant name carries.
         */
        const val SP_CALL_MEDIA_MODEL_CONFIG = "sp_call_media_model"
        const val SP_PLAYER_SPEED = "SP_PLAYER_SPEED"

        /**呼號 语音播报模式的key **/
        const val SP_CUSTOM_PACKAGE_VOICE_STATUS = "SP_CUSTOM_PACKAGE_VOICE_STATUS"
        const val SP_SHOW_KEYBOARD_TIP = "SP_SHOW_KEYBOARD_TIP"
        /** 键盘开启状态key **/
        const val SP_KEYBOARD_STATUS = "sp_keyboard_status"
        /** 是否需要显示入队弹框 **/
        const val SP_NEED_SHOW_DIALOG_INQUEUE = "SP_NEED_SHOW_DIALOG_INQUEUE"
        const val SP_VIP_SHOP_HAS_SHOW_GUIDE = "SP_VIP_SHOP_HAS_SHOW_GUIDE"
        /** VIP商家引导弹框 **/
        const val SP_VIP_SHOP_HAS_SHOW_GUIDE_2 = "SP_VIP_SHOP_HAS_SHOW_GUIDE_2"
        /** VIP商家白名单  **/
        const val SP_VIP_SHOP_WHITE_LIST_USER = "SP_VIP_SHOP_WHITE_LIST_USER"
        const val SP_VIP_SHOP_HAS_CLICKED_BTN = "SP_VIP_SHOP_HAS_CLICKED_BTN"
        const val SP_TV_CONFIG = "SP_TV_CONFIG"
        /**  自助取号背景图列表 **/
        const val SP_SELF_TAKE_NUMBER_BG_PIC_LIST = "self_take_number_bg_pic_list"

        const val SP_IS_CONNECT_MASTER_POS = "sp_is_connect_master_pos"
        /** 是否首次连接上主pos **/
        const val SP_IS_FIRST_CONNECT_MASTER_POS = "sp_is_first_connect_master_pos"
        const val SP_IS_CLIENT = "sp_is_client"
        /** 最近一次的登录类型 **/
        const val SP_LOGIN_TYPE = "sp_login_type"
        const val SP_IS_H5_DEBUG = "sp_is_h5_debug"

        /**
         * A different string from LAST_RESET_TIME, so the two reset times are kept apart.
         */
        const val SP_SHOP_LAST_RESET_TIME = "sp_shop_last_reset_time"
        const val SP_VERSION = "sp_version"

        /**
         * Word order in the string (low_desk) differs from the constant name (desk_low).
         */
        const val SP_MASTER_POS_DESK_LOW_VERSION = "sp_master_pos_low_desk_version"

        const val SP_MASTER_POS_GRAY = "sp_master_pos_gray"
        const val SP_SHOP_AUTHOR = "sp_shop_author"

        const val COMMON_CONFIG = "common_config"

        /**
         * Distinct from SP_SHOP_CONFIG, whose string adds an sp_ prefix.
         */
        const val SHOP_CONFIG = "shop_config"

        const val PRIVATE_AGREE_STATUS = "private_agree_status"

        const val SP_SHOW_ALL_TAB = "SP_SHOW_ALL_TAB"

        /** 语音播报打开配置 */
        const val SP_AUDIO_TIP_OPEN_CONFIG = "sp_audio_tip_open"

        /**云打印模板选中图片*/
        const val SP_PRINTER_IMAGE_URL_MAPPING_MAP = "sp_printer_image_url_mapping_map"

        /**云打印机类型*/
        const val SP_PRINTER_TYPE = "sp_printer_type"

        /**
         * The string ends in theme, without the config suffix of the constant name.
         */
        const val SP_PRINTER_THEME_CONFIG = "sp_printer_theme"

        const val SP_APP_CONFIG = "sp_app_config"

        //门店配置
        const val SP_SHOP_CONFIG = "sp_shop_config"

        const val SP_CONSTANT_PARAMETERS_CONFIG = "sp_constant_parameters_config"

        const val SHOP_ID = "shop_id"

        const val SHOP_NAME = "shop_name"

        const val SP_LAST_ADVERT = "sp_last_advert"

        //报错提醒
        const val SP_TAKE_NUM_MONITOR_SHARK_PUSH_REPORT_SWITCH = "sp_tnm_shark_push_report_switch"

        //报错提醒
        const val SP_TAKE_NUM_MONITOR_SYNC_FAIL_REPORT_SWITCH = "sp_tnm_sync_fail_report_switch"
        const val SP_LAST_QUEUE_NUM = "sp_last_queue_num"

        /**
         * Kept under a separate key from SHOP_ID, whose string has no sp_client prefix.
         */
        const val SP_CLIENT_SHOP_ID = "sp_client_shop_id"
    }

}
