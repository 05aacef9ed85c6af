/*
 * Looks up table type info by its type code through TableDataService, and the result may be null.
 */
@file:JvmName("TableTypeInfoUtilsKt")

package com.dianping.horai.base.utils

import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.model.TableTypeInfo

fun queryTableTypeInfo(tableType: Int): TableTypeInfo? {
    return TableDataService.getInstance().getTableByType(tableType)
}
