/*
 * String constants declared const in a companion object, so they are compile-time values read as
 * SharedPreferencesConstants.NAME without creating an instance.
 */
package com.dianping.horai.constants

class SharedPreferencesConstants {
    companion object {
        /**
         * Callers receive each value, not the constant name, so renaming a constant keeps its
         * string, while editing a value yields a different string.
         */
        const val COMMON_CONFIG = "common_config"
        const val LOCAL_CONFIG = "local_config"
        const val SCREEN_CONFIG = "screen_config"
        const val SHOP_ID = "shop_id"
        const val SHOP_NAME = "shop_name"
        const val SP_VERSION = "sp_version"
        const val SHOP_CONFIG = "shop_config"
        /**
         * SP_SHOP_CONFIG and SHOP_CONFIG hold different strings, so they never refer to the same
         * entry.
         */
        const val SP_SHOP_CONFIG = "sp_shop_config"
        const val SP_APP_CONFIG = "sp_app_config"
        const val SP_IS_H5_DEBUG = "sp_is_h5_debug"
        const val SP_NEED_SHOW_DIALOG_INQUEUE = "SP_NEED_SHOW_DIALOG_INQUEUE"
        const val SP_PLAYER_SPEED = "SP_PLAYER_SPEED"
        const val SP_VIP_SHOP_WHITE_LIST_USER = "SP_VIP_SHOP_WHITE_LIST_USER"
        const val SP_VIP_SHOP_HAS_SHOW_GUIDE = "SP_VIP_SHOP_HAS_SHOW_GUIDE"
        const val SP_VIP_SHOP_HAS_SHOW_GUIDE_2 = "SP_VIP_SHOP_HAS_SHOW_GUIDE_2"
        const val SP_CALL_MEDIA_MODEL_CONFIG = "sp_call_media_model"
        const val SP_SHOW_KEYBOARD_TIP = "SP_SHOW_KEYBOARD_TIP"
        const val SP_CALL_VOICE_PACKAGE_CONFIG = "SP_CALL_VOICE_PACKAGE_CONFIG"
        const val SP_CUSTOM_PACKAGE_VOICE_STATUS = "SP_CUSTOM_PACKAGE_VOICE_STATUS"
        const val SP_CUSTOM_PACKAGE_ID = "SP_CUSTOM_PACKAGE_ID"
        /**
         * The value ends in lowercase "size", unlike the constant name; any lookup must match it
         * exactly.
         */
        const val SP_CUSTOM_PACKAGE_SIZE = "SP_CUSTOM_PACKAGE_size"
        const val SP_PRINTER_TYPE = "sp_printer_type"
        const val SP_KEYBOARD_STATUS = "sp_keyboard_status"
        const val TIP_STATUS = "tip_status"
        const val SP_VIP_SHOP_HAS_CLICKED_BTN = "SP_VIP_SHOP_HAS_CLICKED_BTN"
        const val SP_LAST_ADVERT = "sp_last_advert"
        const val SP_MERGE_CALL = "SP_MERGE_CALL"
        const val SP_TV_CONFIG = "SP_TV_CONFIG"
        const val SP_SHOW_ALL_TAB = "SP_SHOW_ALL_TAB"
        const val SP_SHOP_LAST_RESET_TIME = "sp_shop_last_reset_time"
        /**
         * Differs from SP_SHOP_LAST_RESET_TIME's string, so the two stay separate.
         */
        const val LAST_RESET_TIME = "last_reset_time"
        const val TABLE_TYPE_SYNC_STATUS = "table_type_sync_status"
    }
}
