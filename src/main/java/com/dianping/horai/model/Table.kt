/*
 * Table record whose id, type and status are fixed, other fields mutable.
 */
package com.dianping.horai.model

data class Table(
    val id: String,
    val type: String,
    val status: TableStatus,
    val name: String? = null,
    var originalTableId: String? = null,
    var tableCode: String? = null,
    var peopleCount: Int = 0
)
