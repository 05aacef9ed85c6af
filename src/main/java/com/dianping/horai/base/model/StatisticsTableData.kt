package com.dianping.horai.base.model

/**
 * Value holder. Equality, hashing and copy come from all five fields.
 */
data class StatisticsTableData(
        val tableTypeName: String,
        val totalCount: Int,
        val repastCount: Int,
        val repastRatio: Int,
        val avgWaitTime: Int
)
