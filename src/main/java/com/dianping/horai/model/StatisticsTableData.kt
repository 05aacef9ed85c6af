/*
 * Immutable row of per-table-type statistics: counts, ratio and average wait.
 */
package com.dianping.horai.model

data class StatisticsTableData (
        val tableTypeName:String,
        val totalCount:Int,
        val repastCount:Int,
        val repastRatio:Int,
        val avgWaitTime:Int
)
