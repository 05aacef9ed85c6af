/*
 * Keeps one process-wide ParametersConfig of tuning thresholds, restored from JSON in shared
 * preferences on first access to the object and replaced each time updateParameters receives
 * non-empty JSON. Callers read the mutable config field, and the data class defaults apply until a
 * stored or pushed string is parsed.
 */
package com.dianping.horai.base.manager.config

import android.os.Parcelable
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.sendNovaCodeLogI
import kotlinx.android.parcel.Parcelize

/**
 * 配置管理器 主要是一些在注入前需要的参数配置信息
 */
object ParametersConfigManager {
    const val TAG = "ParametersConfigManager"

    /**
     * Starts with the defaults, e.g. syncTimeInterval 500 and sysTimeOffSize 12000, and each
     * successful parse assigns a new object.
     */
    var config: ParametersConfig = ParametersConfig()

    init {
        // Runs once; a missing or empty stored string keeps the defaults.
        val configStr = PreferencesUtils.getString(app(), "sp_constant_parameters_config", "")
        if (!configStr.isNullOrEmpty()) {
            config = AppContext.getGson().fromJson(configStr, ParametersConfig::class.java)
        }
        sendNovaCodeLogI(ParametersConfigManager::class.java, "init", AppContext.getGson().toJson(config))

    }

    @JvmStatic
    fun updateParameters(configString: String?) {
        // The string is saved before the empty check, so an empty value keeps the current config
        // for this run but leaves the defaults after the next start.
        PreferencesUtils.putString(
            app(),
            "sp_constant_parameters_config",
            configString
        )
        if (!configString.isNullOrEmpty()) {
            config = AppContext.getGson().fromJson(configString, ParametersConfig::class.java)
        }
        sendNovaCodeLogI(ParametersConfigManager::class.java, "updateParameters", configString)

    }

    /**
     * 参数配置实体类
     */
    @Parcelize
    data class ParametersConfig(
            /**
             * 同步调用耗时阈值
             */
            var syncTimeInterval: Int = 500,

            /**
             * 同步未排序的数据切换成重置调用的数量
             */
            var syncResetOrderSize:Int = 120,

            /**
             * 校验等位列表时同步调用排队接口的阈值
             */
            var syncQueueListCount: Int = 100,

            /**
             * 进入二维码设置页面，更新排号信息耗时阈值
             */
            var updateQueueTimeInterval: Int = 800,

            /**
             * 在线预订历史订单拉取时间范围
             */
            var initOrderDayCount: Int = 7,

            /**
             * 客户端与服务端的时间差校准次数
             */
            var sysTimeApiCount: Int = 6,

            /**
             * 客户端与服务端的时间差阈值(毫秒数)
             */
            var sysTimeOffSize: Int = 12000,

            /**
             * 列表数据更新的时间差值
             **/
            var refreshListGap: Int = 100,
    ) : Parcelable
}
