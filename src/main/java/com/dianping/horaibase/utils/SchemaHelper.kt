/*
 * Keeps in-memory histories of URL schemas, newest first. putUrlSchema records an entry in both
 * the short listSchema and the timestamped listSchemaAll, while putUrlSchemaOnShow only adds a
 * "show:" entry to listSchemaAll.
 */
package com.dianping.horaibase.utils

import android.text.TextUtils
import com.dianping.nvnetwork.util.DateUtil
import com.dianping.util.Log
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

object SchemaHelper {
    private val TAG: String = SchemaHelper::class.java.simpleName
    val listSchema: MutableList<String> = ArrayList()
    val listSchemaAll: MutableList<String> = ArrayList()
    private val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    fun putUrlSchema(urlSchema: String) {
        if (TextUtils.isEmpty(urlSchema)) return
        putUrlSchemaInternal("start: $urlSchema")

        Log.d(TAG, "urlSchema: $urlSchema")
        // The size check runs before inserting, so the list settles at 11 entries: at 11 the
        // oldest is dropped and the new one added. listSchemaAll likewise settles at 21.
        if (listSchema.size > 10)
            listSchema.removeAt(listSchema.size - 1)
        listSchema.add(0, urlSchema)
    }

    fun putUrlSchemaOnShow(urlSchema: String) {
        if (TextUtils.isEmpty(urlSchema)) return
        putUrlSchemaInternal("show: $urlSchema")
    }

    fun putUrlSchemaInternal(urlSchema: String) {
        if (TextUtils.isEmpty(urlSchema)) return

        if (listSchemaAll.size > 20)
            listSchemaAll.removeAt(listSchemaAll.size - 1)
        listSchemaAll.add(0, "$urlSchema ${fmt.format(Date(DateUtil.currentTimeMillis()))}")
        if (isDebug()) Log.d(TAG, "putUrlSchemeInternal: $urlSchema ${fmt.format(Date(DateUtil.currentTimeMillis()))}")
    }
}
