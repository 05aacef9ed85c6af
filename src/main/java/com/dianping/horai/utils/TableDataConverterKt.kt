/*
 * Attaches an extra original table id to Table instances through a file-level map keyed by the
 * Table itself, exposed as an extension getter and setter. Lookups depend on Table's equality and
 * hashing.
 */
@file:JvmName("TableDataConverterKt")

package com.dianping.horai.utils

import com.dianping.horai.model.Table

// 扩展属性，用于存储原始桌位ID
val Table.originalTableId: String?
    get() = getTag(this, "originalTableId") as? String
    
fun Table.setOriginalTableId(value: String?) {
    setTag(this, "originalTableId", value)
}

// 简单的tag存储
private val tableTags = mutableMapOf<Table, MutableMap<String, Any?>>()

private fun getTag(table: Table, key: String): Any? {
    return tableTags[table]?.get(key)
}

private fun setTag(table: Table, key: String, value: Any?) {
    // The inner map for a table is created on its first write.
    if (tableTags[table] == null) {
        tableTags[table] = mutableMapOf()
    }
    tableTags[table]?.put(key, value)
}
