/*
 * Immutable record naming a table by id and type for selection.
 */
package com.dianping.horai.model

data class TableSelectionRequest(
    val tableId: String,
    val tableType: String
)
