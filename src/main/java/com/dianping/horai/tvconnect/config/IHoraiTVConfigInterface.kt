/*
 * Contract for reading, caching and uploading a TV's display config, with each call keyed by the
 * TV's UUID.
 */
package com.dianping.horai.tvconnect.config

import com.dianping.horai.provider.TVConfig
import com.dianping.horai.tvconnect.network.data.HoraiTVConfig

interface IHoraiTVConfigInterface {
    fun getTVConfig(tvUUID: String): HoraiTVConfig?

    fun saveTVConfigCache(tvUUID: String, tvCOnfig: HoraiTVConfig)

    fun postTVConfigUpdate(tvUUID: String, tvConfig: TVConfig)
}
