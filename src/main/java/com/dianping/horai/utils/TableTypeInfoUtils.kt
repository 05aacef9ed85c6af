/*
 * Looks up a table type's info through TableDataService. The result may be null.
 */
package com.dianping.horai.utils

import com.dianping.horai.dataservice.TableDataService
import com.dianping.horai.model.TableTypeInfo

fun queryTableTypeInfo(tableType: Int) : TableTypeInfo? {
    return TableDataService.getInstance().getTableByType(tableType)
}
