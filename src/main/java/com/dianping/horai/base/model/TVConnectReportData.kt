package com.dianping.horai.base.model

/**
 * One device's connection metrics: when the attempt started, how it ended and how the link is doing.
 */
data class TVConnectReportData(
    var deviceId: String? = null,
    var connectType: Int = 0,
    var connectModule: Int = 0,
    var connectReuse: Int = 0,
    var connectResult: Int = 0,
    var connectStartTime: Long = 0,
    var connectCostTime: Long = 0,
    var connectNetQuality: Int = 0,
    var connectFailedMsg: String? = null,
    var lastActiveTimeMillis: Long = 0,
    var isConnectionEstablished: Boolean = false,
    var isConnectionCommunicated: Boolean = false,
    var hasRecordCompletion: Boolean = false
)
