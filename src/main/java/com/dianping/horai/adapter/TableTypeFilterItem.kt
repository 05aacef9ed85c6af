package com.dianping.horai.adapter

/**
 * 桌型筛选项。
 * @property typeName 桌型种类。
 * @property displayName 列表展示文案。
 */
data class TableTypeFilterItem(
    val typeName: String,
    val displayName: String
)
