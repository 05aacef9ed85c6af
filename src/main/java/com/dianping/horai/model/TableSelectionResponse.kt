/*
 * Result holding a success flag, optional error code and message, untyped payload.
 */
package com.dianping.horai.model

data class TableSelectionResponse(
    val isSuccess: Boolean,
    val errorCode: String?,
    val errorMessage: String?,
    val data: Any?
)
