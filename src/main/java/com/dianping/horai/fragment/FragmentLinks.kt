package com.dianping.horai.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.dianping.horai.base.utils.startActivity

/**
 * Opens a page by its link: a full link ("horai://about") as it is, a bare scheme path
 * ("printerconnect") under the app's scheme. A null context or empty link does nothing.
 */
fun startActivity(context: Context?, url: String?) {
    if (context == null || TextUtils.isEmpty(url)) {
        return
    }
    if (url!!.contains("://")) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } else {
        context.startActivity(url)
    }
}

/**
 * Click log by page id and event id with extra values; null values are left out.
 */
fun LogClick(pageId: String, bid: String, parameter: Map<String, Any?>) {
    val values = HashMap<String, Any>()
    for ((key, value) in parameter) {
        if (value != null) {
            values[key] = value
        }
    }
    com.dianping.horai.base.utils.LogClick(pageId, pageId, bid, values)
}

/**
 * Click log by page id and event id.
 */
fun LogClick(pageId: String, bid: String) {
    com.dianping.horai.base.utils.LogClick(pageId, pageId, bid)
}

/**
 * Page view log by page id.
 */
fun LogView(pageId: String) {
    com.dianping.horai.base.utils.LogView(pageId, pageId)
}
