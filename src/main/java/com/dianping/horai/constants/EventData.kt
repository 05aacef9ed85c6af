/*
 * Immutable value pairing a name string with a TableTypeInfo, compared by both fields.
 */
package com.dianping.horai.constants

import com.dianping.horai.model.TableTypeInfo

data class EventData(val name: String, val obj: TableTypeInfo)
