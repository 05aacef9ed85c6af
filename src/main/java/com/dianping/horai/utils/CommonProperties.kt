package com.dianping.horai.utils

import android.content.Context
import android.content.Intent
import com.dianping.horai.base.manager.config.IGlobalConfig
import com.dianping.horai.base.utils.md5ToJson
import com.dianping.horai.initapplication.HoraiInitApp
import com.dianping.horai.localservice.utils.SnowFlakeSequence
import org.json.JSONObject

// Call forms that Kotlin callers in this package use for functions that CommonUtils.kt and
// BusinessUtilKt.kt declare the other way round (extension vs. plain argument, property vs. getter).

/** The current shop id. */
val shopId: Int
    get() = getShopId()

/** The phone or tablet screen config. */
val screenConfig: IGlobalConfig
    get() = getScreenConfig()

/** The app's id generator for new queue orders. */
val snowFlakeSequence: SnowFlakeSequence
    get() = HoraiInitApp.getInstance().snowFlakeSequence

fun startActivity(context: Context, intent: Intent?, url: String?) {
    context.startActivity(intent, url)
}

/** The number as shown on tickets and screens (see numberFormat). */
fun Int.numberFormat(): String = numberFormat(this)

/** Stamps a payload for a TV on the socket link (channel type 0, netty). */
fun md5TVJson(json: JSONObject, code: Int): JSONObject = md5ToJson(json, code, 0)
