/*
 * Keeps in-memory histories of URL schemas, shared process-wide through this object. putUrlSchema
 * records a started schema in listSchema and, prefixed with "start:", in listSchemaAll, while
 * putUrlSchemaOnShow adds only a "show:" entry to listSchemaAll. Both lists put the newest entry
 * at index 0.
 */
package com.dianping.horai.base.utils

import android.text.TextUtils

import com.dianping.nvnetwork.util.DateUtil
import com.dianping.util.Log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SchemaHelper {

    private val TAG = SchemaHelper::class.java!!.getSimpleName()

    val listSchema: MutableList<String> = mutableListOf()
    val listSchemaAll: MutableList<String> = mutableListOf()
    private val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    fun putUrlSchema(urlSchema: String) {
        if (TextUtils.isEmpty(urlSchema)) {
            return
        }
        putUrlSchemaInternal("start: $urlSchema")
        Log.d(TAG, "urlSchema: $urlSchema")
        // Trimming happens before the insert, so the list settles at 11 entries: at size 11 the
        // oldest is removed, leaving 10, and the new entry makes 11 again.
        if (listSchema.size > 10) {
            listSchema.removeAt(listSchema.size - 1)
        }
        listSchema.add(0, urlSchema)
    }

    fun putUrlSchemaOnShow(urlSchema: String) {
        if (TextUtils.isEmpty(urlSchema)) {
            return
        }
        putUrlSchemaInternal("show: $urlSchema")
    }

    fun putUrlSchemaInternal(urlSchema: String) {
        if (TextUtils.isEmpty(urlSchema)) {
            return
        }
        // Same scheme with a bound of 20, so the list settles at 21 entries. Each entry gets a
        // formatted timestamp appended.
        if (listSchemaAll.size > 20) {
            listSchemaAll.removeAt(listSchemaAll.size - 1)
        }
        listSchemaAll.add(0, "$urlSchema ${fmt.format(Date(DateUtil.currentTimeMillis()))}")
    }

}
