/*
 * Holds per-TV display settings and sends changes to the cloud. getTVConfig serves from an
 * in-memory map keyed by TV UUID. saveTVConfigCache writes through HoraiTVConnectManager and
 * leaves that map untouched. postTVConfigUpdate converts a provider TVConfig into a HoraiTVConfig
 * and uploads it.
 */
package com.dianping.horai.tvconnect.config

import com.dianping.horai.fragment.TVTemplateContentFragment
import com.dianping.horai.provider.TVConfig
import com.dianping.horai.provider.TVDeviceConnectManager
import com.dianping.horai.tvconnect.HoraiTVConnectManager
import com.dianping.horai.tvconnect.network.HoraiCloudTVRequestManager
import com.dianping.horai.tvconnect.network.data.HoraiTVConfig
import com.dianping.horai.tvconnect.network.data.HoraiTVTemplate

import java.util.LinkedHashMap

class HoraiTVConfigManager : IHoraiTVConfigInterface {

    /**
     * Entries are only ever added, by getTVConfig, and live as long as this instance.
     */
    private val tvConfigMap: MutableMap<String, HoraiTVConfig> = LinkedHashMap()

    override fun getTVConfig(tvUUID: String): HoraiTVConfig? {
        // A missing UUID gets a fresh default that is stored, so later calls return that same
        // object and the result is in practice never null.
        if (tvConfigMap[tvUUID] == null) {
            tvConfigMap[tvUUID] = getDefaultTVConfig()
        }
        return tvConfigMap[tvUUID]
    }

    override fun saveTVConfigCache(tvUUID: String, tvConfig: HoraiTVConfig) {
        HoraiTVConnectManager.saveTVConfigCache(tvUUID, tvConfig)
    }

    override fun postTVConfigUpdate(tvUUID: String, tvConfig: TVConfig) {
        val fontSize: Int = tvConfig.tableFontSize
        // Orientation 0 and 1 map to their own mode labels and any other code falls to the third,
        // so 2 and -1 both give that third label.
        val orientation: String = when (tvConfig.orientation) {
            0 -> "横屏"
            1 -> "竖屏1"
            else -> "竖屏2"
        }
        val isCallLayoutOn: Boolean = tvConfig.isTVCall
        var horaiTVConfig = HoraiTVConfig(template = null, fontSize = fontSize, mode = orientation, callByTV = isCallLayoutOn)
        // The template comes from the incoming config first; otherwise the one in the device's
        // stored config is reused, and if neither exists the upload carries a null template.
        if (tvConfig.templateInfo != null) {
            horaiTVConfig.template = HoraiTVTemplate(name = tvConfig.templateInfo.name, templateId = tvConfig.templateInfo.templateId, createTime = tvConfig.templateInfo.createTime,
            updateTime = tvConfig.templateInfo.updateTime, id = tvConfig.templateInfo.id, imageUrl = tvConfig.templateInfo.imageUrl, templateType = tvConfig.templateInfo.type,
            templateData = tvConfig.templateInfo.template, defaultConfigData = tvConfig.templateInfo.data
            )
        } else {
            val tvDeviceConfig = TVDeviceConnectManager.getInstance().getTVDevice(tvUUID).tvDeviceConfig
            if (tvDeviceConfig != null) {
                var tvTemplateInfo = tvDeviceConfig.tvTemplateInfo
                tvTemplateInfo?.let {
                    horaiTVConfig.template = HoraiTVTemplate(name = it.name, templateId = it.templateId, createTime = it.createTime,
                    updateTime = it.updateTime, id = it.id, imageUrl = it.imageUrl, templateType = it.type,
                    templateData = it.template, defaultConfigData = it.data)
                }
            }
        }
        HoraiCloudTVRequestManager.updateCloudTVConfig(tvUUID, horaiTVConfig)
    }

    /**
     * Fallback used by getTVConfig: the built-in native template, font size 50, the same mode
     * label as orientation 0, and TV calling on.
     */
    private fun getDefaultTVConfig(): HoraiTVConfig {
        return HoraiTVConfig(
            template = HoraiTVTemplate(name = "内置横屏模板1", templateId = TVTemplateContentFragment.NATIVE_NO_FLUTTER_ID),
            fontSize = 50,
            mode = "横屏",
            callByTV = true
        )
    }
}
