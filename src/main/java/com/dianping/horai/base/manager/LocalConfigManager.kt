/*
 * Holds one in-memory screen setting and copies it to and from the local_config preferences;
 * loading resets it to 0 when nothing is stored.
 */
package com.dianping.horai.base.manager

import android.content.Context

object LocalConfigManager {

	var screenConfig = 0

	fun saveLocalConfig(context: Context) {
		val sharedPreferences = context.getSharedPreferences(
			"local_config",
			Context.MODE_PRIVATE
		)
		val editor = sharedPreferences.edit()
		editor.putInt("screen_config", screenConfig)
		editor.apply()
	}

	fun loadLocalConfig(context: Context) {
		val sharedPreferences = context.getSharedPreferences(
			"local_config",
			Context.MODE_PRIVATE
		)
		screenConfig = sharedPreferences.getInt("screen_config", 0)
	}
}
