/*
 * Defines string tags for log categories and ties each tag to an empty marker class. The init
 * block fills a private map from tag to class, covering every tag constant declared here, so each
 * category has a distinct type key. acquireTagClazz turns a tag string back into its class and
 * falls back to DefaultEvent for anything unmapped. The map is written only during object
 * initialisation and is only read after that.
 */
package com.dianping.horai.base.constants

import java.util.HashMap

object LogConstants {
    const val LOG_TAG_HORAI_CONNECTION = "log_tag_horai_connection"// 小号连接信息
    const val LOG_TAG_VOICE = "log_tag_voice"// 语音播放日志 VoiceEvent
    const val LOG_TAG_LOGIN = "log_tag_login"
    const val LOG_TAG_LOGIN_ERROR = "log_tag_login_error"
    // 开始叫号
    const val LOG_TAG_NUM_OPERATION = "log_tag_num_operation"
    const val LOG_TAG_NUM_OPERATION_ERROR = "log_tag_num_operation_error"
    // 打印小票
    const val LOG_TAG_NUM_PRINT = "log_tag_num_print"
    const val LOG_TAG_NUM_PRINT_ERROR = "log_tag_num_print_error"
    // 设置页操作日志
    const val LOG_TAG_SETTING_OPERATION = "log_tag_setting_operation"
    const val LOG_TAG_SETTING_OPERATION_ERROR = "log_tag_setting_operation_error"
    // 设置页日志
    const val LOG_TAG_SETTING_CONFIG = "log_tag_setting_config"
    const val LOG_TAG_SETTING_CONFIG_ERROR = "log_tag_setting_config_error"
    // 清空排队
    const val LOG_TAG_RESET_QUEUE = "log_tag_reset_queue"
    const val LOG_TAG_RESET_QUEUE_ERROR = "log_tag_reset_queue_error"

    // 当前历史操作
    const val LOG_TAG_SWITCH = "log_tag_switch"
    const val LOG_TAG_SWITCH_ERROR = "log_tag_switch_error"

    // 配置拉取
    const val LOG_TAG_APP_CONFIG = "log_tag_config"
    const val LOG_TAG_APP_CONFIG_ERROR = "log_tag_app_config_error"

    // 异常日志
    const val LOG_TAG_EXCEPTION = "log_tag_exception"
    const val LOG_TAG_EXCEPTION_ERROR = "log_tag_exception_error"


    // 云tv
    const val LOG_TAG_CLOUD_TV = "log_tag_cloud_tv"
    const val LOG_TAG_CLOUD_TV_ERROR = "log_tag_cloud_tv_error"

    /**
     * Values are Class objects kept as Any, so callers receive them untyped.
     */
    private val tagMap = HashMap<String, Any>()

    /**
     * Runs once when the object is first accessed, so all 20 entries exist before acquireTagClazz
     * can read the map.
     */
    init {
        tagMap.put(LOG_TAG_HORAI_CONNECTION, HoriaConnectionEvent::class.java)
        tagMap.put(LOG_TAG_VOICE, VoiceEvent::class.java)
        tagMap.put(LOG_TAG_LOGIN, LogTagLogin::class.java)
        tagMap.put(LOG_TAG_LOGIN_ERROR, LogTagLoginError::class.java)
        tagMap.put(LOG_TAG_NUM_OPERATION, LogTagOperation::class.java)
        tagMap.put(LOG_TAG_NUM_OPERATION_ERROR, LogTagOperationError::class.java)
        tagMap.put(LOG_TAG_NUM_PRINT, LogTagNumPrint::class.java)
        tagMap.put(LOG_TAG_NUM_PRINT_ERROR, LogTagNumPrintError::class.java)
        tagMap.put(LOG_TAG_SETTING_OPERATION, LogTagSettingOperation::class.java)
        tagMap.put(LOG_TAG_SETTING_OPERATION_ERROR, LogTagSettingOperationError::class.java)
        tagMap.put(LOG_TAG_SETTING_CONFIG, LogTagSettingSettingConfig::class.java)
        tagMap.put(LOG_TAG_SETTING_CONFIG_ERROR, LogTagSettingSettingConfigError::class.java)
        tagMap.put(LOG_TAG_APP_CONFIG, LogTagAppConfig::class.java)
        tagMap.put(LOG_TAG_APP_CONFIG_ERROR, LogTagAppConfigError::class.java)
        tagMap.put(LOG_TAG_RESET_QUEUE, LogTagResetQueue::class.java)
        tagMap.put(LOG_TAG_RESET_QUEUE_ERROR, LogTagResetQueueError::class.java)
        tagMap.put(LOG_TAG_EXCEPTION, LogTagException::class.java)
        tagMap.put(LOG_TAG_EXCEPTION_ERROR, LogTagExceptionError::class.java)
        tagMap.put(LOG_TAG_CLOUD_TV, LogTagCloudTV::class.java)
        tagMap.put(LOG_TAG_CLOUD_TV_ERROR, LogTagCloudTVExceptionError::class.java)
    }

    /**
     * For example, "log_tag_voice" yields VoiceEvent::class.java, while an empty or unknown string
     * yields DefaultEvent::class.java. No input makes it return null.
     */
    fun acquireTagClazz(tag:String):Any {
        // The map is looked up twice. The null check makes the !! on the next line succeed,
        // because nothing writes to the map after init.
        if (tagMap[tag] != null) {
            return tagMap[tag]!!
        } else {
            return DefaultEvent::class.java
        }
    }

}
