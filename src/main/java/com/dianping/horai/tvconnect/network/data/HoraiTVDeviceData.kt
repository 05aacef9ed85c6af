/*
 * Describes one shop's TV device; every field except dpShopId, status and onlineStatus may be
 * null, including the nested config.
 */
package com.dianping.horai.tvconnect.network.data

data class HoraiTVDeviceData(
    var dpShopId: String,
    var macAddress: String?,
    var ipAddress: String?,// 设备IP地址
    var appVersion: String?,// 应用版本
    var unionId: String?,// 用户id
    var status: Int,
    var onlineStatus: Int,
    var addBy: String?,
    var updateBy: String?,
    var deviceType: String?,
    var deviceName: String?,
    var config: HoraiTVConfig?
)
