/*
 * Mutable table-type record whose parameters all have defaults for no-argument construction.
 */
package com.dianping.horai.model

data class TableDataInfo(var name: String = "", var type: Int = 1, var waitTables: Int = 0,var shopId:Int=0)
