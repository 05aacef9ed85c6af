/*
 * Keeps debug settings in the private debug_config shared preferences through paired Context
 * getters and setters, and switches LX statistics mock mode on or off. Getters fall back to the
 * online environments or an empty string when nothing was saved. Setters write with apply, so the
 * disk write is asynchronous while later reads in the same process already see the new value.
 */
@file:JvmName("DebugManagerKt")

package com.dianping.horai.base.utils

import android.content.Context
import android.net.Uri
import com.meituan.android.common.statistics.Statistics

/**
 * 设置 LX 埋点开启 Mock 状态，开启 Mock 后直接加到 Mock 的 eye 里面
 */
fun setLXMock(misId: String) {
    // Debug mode is enabled together with mock mode, and disableLXMock turns both off again.
    Statistics.enableDebug()
    Statistics.enableMock()
    // misId is placed as the uid query parameter of the mock registration URI.
    Statistics.setMockUri(Uri.parse("https://devproxy.example/mw/register?_=0__0&uid=$misId"))
}

fun disableLXMock() {
    Statistics.disableMock()
    Statistics.disableDebug()
}

val DEBUG_CONFIG = "debug_config"
val DEBUG_ENV = "debug_env"
val DEBUG_EPASSPORT_ENV = "debug_epassport_env"
val DEBUG_MOCK_MIS = "debug_mock_mis"
val DEBUG_SCHEMA = "debug_scheme"

fun Context.getDebugEnv(): Int {
    val prefs = getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE)
    return prefs.getInt(DEBUG_ENV, DebugManager.DEBUG_ENV_ONLINE)
}

fun Context.setDebugEnv(env: Int) {
    val prefs = getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE).edit().putInt(DEBUG_ENV, env).apply()
}

fun Context.getEPassportEnv(): Int {
    val prefs = getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE)
    return prefs.getInt(DEBUG_EPASSPORT_ENV, DebugManager.DEBUG_EPASSPORT_ENV_ONLINE)
}

fun Context.setEPassportEnv(env: Int) {
    val prefs = getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE).edit().putInt(DEBUG_EPASSPORT_ENV, env).apply()
}

fun Context.getMockMIS(): String? {
    val prefs = getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE)
    // An unsaved value yields an empty string rather than null.
    return prefs.getString(DEBUG_MOCK_MIS, "")
}

fun Context.setMockMIS(mis: String) {
    val prefs = getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE).edit().putString(DEBUG_MOCK_MIS, mis).apply()
}

fun Context.getDebugSchema():String? {
    val prefs = getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE)
    return prefs.getString(DEBUG_SCHEMA, "")
}

fun Context.setDebugSchema(schema:String){
    val prefs = getSharedPreferences(DEBUG_CONFIG, Context.MODE_PRIVATE).edit().putString(DEBUG_SCHEMA,schema).apply()
}
