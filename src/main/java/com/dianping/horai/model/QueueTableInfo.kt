package com.dianping.horai.model

/**
 *描述:排队桌台分类信息
 */
data class QueueTableInfo(
    var tableName: String = "", // 桌台类型名称
    var tableType: Int, // 桌台类型（0中桌、1大包、2小包、3卡台、4自定义）
    var minPeople: Int, // 桌型最小人数
    var maxPeople: Int, // 桌型最大人数
    var waitCount: Int, // 等待组数
    var peopleCount: Int, // 最大等待人数
    var phoneNo: String // 取号人手机号
)
