package com.dianping.horai.base.model

/**
 *
 * @ClassName: QueueTableInfo
 */
data class QueueTableInfo(
    var tableName: String = "",
    var tableType: Int,
    var minPeople: Int,
    var maxPeople: Int,
    var waitCount: Int,
    var peopleCount: Int,
    var phoneNo: String
)
