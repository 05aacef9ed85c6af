/*
 * Immutable record of one chosen table's id, code and name.
 */
package com.dianping.horai.model

data class SelectedTableInfo(
    val tableId: String,
    val tableCode: String,
    val tableName: String
)
