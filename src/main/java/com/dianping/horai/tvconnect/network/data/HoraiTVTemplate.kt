/*
 * Holds a TV display template; only name and templateId are required, and id defaults to -1 rather
 * than 0.
 */
package com.dianping.horai.tvconnect.network.data

data class HoraiTVTemplate(
        var name: String?,
        var templateId: Long,
        var createTime: Long = 0,
        var updateTime: Long = 0,
        var id: Long = -1,
        var imageUrl: String? = null,
        var templateType: Int = 0,
        var templateData: String? = null,
        var defaultConfigData: String? = null
)
