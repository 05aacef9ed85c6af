/*
 * Persists the single screenConfig integer in the private "local_config" preferences.
 * loadLocalConfig must run before screenConfig is read, or the field holds 0.
 */
package com.dianping.horai.manager.config

import android.content.Context

object LocalConfigManager {

    var screenConfig = 0

    fun saveLocalConfig(context: Context) {
        val sp = context.getSharedPreferences("local_config", Context.MODE_PRIVATE)
        sp.edit().putInt("screen_config",screenConfig).apply()
    }

    fun loadLocalConfig(context: Context){
        val sp = context.getSharedPreferences("local_config", Context.MODE_PRIVATE)
        // A missing key yields 0, the same as the field's initial value.
        screenConfig = sp.getInt("screen_config",0)
    }
}
