/*
 * Holds fixed default configuration values: a list of five preset table types, rebuilt on every
 * read, and a paiduiEntryStatusCode that always returns 1.
 */
package com.dianping.horai.base.manager.config

import com.dianping.horai.base.model.TableTypeInfo

class DefaultSettings {

    val defaultTableTypeInfoList: ArrayList<TableTypeInfo>
        get() {
            // The list is new on each access, so changes made by callers are never shared.
            val list = ArrayList<TableTypeInfo>()
            list.add(TableTypeInfo(1, 2, "小桌", "A", 1, 1))
            list.add(TableTypeInfo(3, 4, "中桌", "B", 2, 1))
            list.add(TableTypeInfo(5, 8, "大桌", "C", 3, 1))
            list.add(TableTypeInfo(9, 12, "特大桌", "D", 4, 0))
            list.add(TableTypeInfo(1, 10, "包间", "E", 5, 0))
            return list
        }


    val paiduiEntryStatusCode: Int
        get() = 1
}
