/*
 * Builds a JSON array with one entry per available table type, giving its name, the party-size
 * range, the first number still in its queue and how many are waiting.
 */
package com.dianping.horai.old.utils

import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.utils.numberFormat
import com.dianping.horai.localservice.QueueDataService
import org.json.JSONArray
import org.json.JSONObject

/**
 * 各可用桌型的当前排队信息
 */
fun getQueueInfoList(): JSONArray {
    val array = JSONArray()
    val availableTableList = TableDataService.getInstance().availableTableList
    for (i in availableTableList) {
        // The first entry of this table type's queue supplies the shown number, formed as flag
        // followed by the formatted num.
        val info = QueueDataService.getInstance().query(i.type)
        val size = info.size
        val obj = JSONObject()
        if (info.isNotEmpty()) {
            val q = info[0]
            val num = q.flag + numberFormat(q.num)
            obj.put("tableTypeName", q.tableTypeName)
            obj.put("peopleCountRange", String.format("%d-%d人", i.minPeople, i.maxPeople))
            if (size <= 0) {
                obj.put("queueNum", "--")
                obj.put("statusColor", "#0FFF32")
            } else {
                obj.put("queueNum", num)
                obj.put("statusColor", "#0FFF32")
            }
            obj.put("waitCount", size)
        } else {
            // With nobody queued, the name is periodName (or empty if null) followed by tableName,
            // and waitCount is 0.
            obj.put("tableTypeName", (i.periodName ?: "") + i.tableName)
            obj.put("peopleCountRange", String.format("%d-%d人", i.minPeople, i.maxPeople))
            obj.put("queueNum", "--")
            obj.put("statusColor", "#ffffff")
            obj.put("waitCount", 0)
        }
        array.put(obj)
    }
    return array
}
