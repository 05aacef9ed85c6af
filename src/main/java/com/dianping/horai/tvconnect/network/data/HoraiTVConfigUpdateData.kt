/*
 * Bundles a device's shop, MAC and union IDs with the config to apply.
 */
package com.dianping.horai.tvconnect.network.data

data class HoraiTVConfigUpdateData(
    val dpShopId: String,
    val macAddress: String,
    val unionId: String,
    var config: HoraiTVConfig
)
