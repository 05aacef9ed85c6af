/*
 * Flattens server table-status groups into one list of Table, keeping only groups whose
 * group-level status code matches the requested filter. Each kept group emits one Table per table
 * inside each of its table types. Each table's own status is mapped separately from the group
 * status. Null data yields an empty list.
 */
package com.dianping.horai.utils

import com.dianping.horai.base.cloud.model.TableQueryResultModel
import com.dianping.horai.model.Table
import com.dianping.horai.model.TableStatus

/**
 * 桌位数据转换工具
 */
object TableDataConverter {

    /**
     * 将服务端返回的桌位状态数据转换为Table列表
     * @param data 服务端返回的桌位数据
     * @param filterStatus 过滤状态
     * @return Table列表
     */
    fun convertToTableList(
        data: List<TableQueryResultModel.TableStatusGroup>?,
        filterStatus: TableStatus
    ): List<Table> {
        val tables = mutableListOf<Table>()
        
        data?.forEach { group ->
            val shouldInclude = when (filterStatus) {
                // AVAILABLE selects groups with code 1 and ALL selects code 0; any other filter
                // matches no group, so the result is empty.
                TableStatus.AVAILABLE -> group.status?.toInt() == 1
                TableStatus.ALL -> group.status?.toInt() == 0
                else -> false
            }
            
            if (shouldInclude) {
                // Null tableTypes or tables lists are skipped. The display name prefers tableCode
                // and falls back to tableName.
                group.tableTypes?.forEach { tableType ->
                    tableType.tables?.forEach { tableInfo ->
                        val table = Table(
                            id = tableInfo.tableId ?: "",
                            type = tableType.tableTypeName ?: "",
                            status = convertTableStatus(tableInfo.status),
                            name = tableInfo.tableCode ?: tableInfo.tableName,
                            originalTableId = tableInfo.tableId,
                            tableCode = tableInfo.tableCode,
                            peopleCount = tableInfo.peopleCount
                        )
                        tables.add(table)
                    }
                }
            }
        }
        
        return tables
    }

    /**
     * 转换桌位状态：1=空闲, 2=占用
     */
    private fun convertTableStatus(status: Int?): TableStatus {
        // A null status or any code other than 2 becomes AVAILABLE; for example, 3 maps to
        // AVAILABLE.
        return when (status) {
            1 -> TableStatus.AVAILABLE // 空闲
            2 -> TableStatus.UNAVAILABLE // 占用
            else -> TableStatus.AVAILABLE
        }
    }

    /**
     * 获取原始桌位ID
     * @param table 桌位对象
     * @return 原始桌位ID
     */
    fun getOriginalTableId(table: Table): String? {
        return table.originalTableId
    }
}
