/*
 * Builds the default table-type list and its JSON form through myGson. Each call creates a fresh
 * list, so callers may change the result freely.
 */
package com.dianping.horai.manager.config

import com.dianping.horai.model.TableTypeInfo
import com.dianping.horai.utils.myGson

class DefaultSettings {

    fun getPaiduiEntryStatusCode(): Int {
        return 1
    }

    fun getDefaultTableTypeInfoList(): ArrayList<TableTypeInfo> {
        val tableTypeInfoList = ArrayList<TableTypeInfo>()
        tableTypeInfoList.add(TableTypeInfo(1, 2, "小桌", "A", 1,1))
        tableTypeInfoList.add(TableTypeInfo(3, 4, "中桌", "B", 2,1))
        tableTypeInfoList.add(TableTypeInfo(5, 8, "大桌", "C", 3,1))
        // The first three entries pass a sixth argument of 1; these last two omit it and take the
        // constructor's default.
        tableTypeInfoList.add(TableTypeInfo(9, 12, "特大桌", "D", 4))
        tableTypeInfoList.add(TableTypeInfo(1, 10,"包间", "E", 5))
        return tableTypeInfoList
    }

    fun getDefaultTableTypeInfoString(): String {
        // The JSON is made from a newly built list, so it always mirrors the constants above.
        return myGson().toJson(getDefaultTableTypeInfoList()).toString()
    }

}
