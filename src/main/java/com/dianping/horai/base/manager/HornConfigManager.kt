/*
 * Keeps configuration values both in SharedPreferences and in memory: a JSON map of printer image
 * mappings, a survey id and two report switches. updatePrinterImageMappingMap parses and persists
 * the map string, and getPrinterImageMappingMap lazily reads it back from preferences. When the
 * string differs from the stored one, the printer bitmap cache is rebuilt from the shop's
 * template58 and template80. Each switch is read from preferences once when the object
 * initializes, and its put method writes the new value through to preferences.
 */
package com.dianping.horai.base.manager

import android.os.Handler
import android.text.TextUtils
import android.util.Log
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.printer.PrintBitmapCacheUtils
import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.base.utils.app
import com.google.gson.reflect.TypeToken

object HornConfigManager {

	const val TAG = "HornConfigManager"

	private const val SP_PRINTER_IMAGE_URL_MAPPING_MAP = "sp_printer_image_url_mapping_map"

	private var printerImageUrlMappingMap: HashMap<String, PrinterMappingImage>? = null

	fun updatePrinterImageMappingMap(mappingString: String) {
		// Compared before the put below; comparing afterwards would always find them equal and
		// never refresh the bitmaps.
		val isEqualToOld =
			mappingString == PreferencesUtils.getString(app(), SP_PRINTER_IMAGE_URL_MAPPING_MAP, "")
		PreferencesUtils.putString(app(), SP_PRINTER_IMAGE_URL_MAPPING_MAP, mappingString)
		val type = object : TypeToken<HashMap<String, PrinterMappingImage>>() {}.type
		// Gson yields null for an empty string, leaving the field null until the getter
		// substitutes an empty map.
		printerImageUrlMappingMap = AppContext.getGson().fromJson(mappingString, type)
		Log.d(TAG, "updateImageUrlMappingMap: $printerImageUrlMappingMap")
		if (!isEqualToOld) {
			Log.d(TAG, "isEqualToOld: $isEqualToOld")
			// The no-argument Handler binds to the calling thread's looper, so the rebuild runs
			// later on that thread, and the caller must have a looper.
			Handler().post {
				PrintBitmapCacheUtils.update(ShopConfigManager.getInstance().templatePrint.template58,
					ShopConfigManager.getInstance().templatePrint.template80,
					false)
			}
		}
	}

	/**
	 * Loads from preferences only while the field is null; an empty stored string or a parse
	 * failure caches an empty map.
	 */
	fun getPrinterImageMappingMap(): HashMap<String, PrinterMappingImage> {
		if (null == printerImageUrlMappingMap) {
			try {
				val string =
					PreferencesUtils.getString(app(), SP_PRINTER_IMAGE_URL_MAPPING_MAP, "")
				printerImageUrlMappingMap = if (TextUtils.isEmpty(string)) HashMap()
				else {
					val type = object : TypeToken<HashMap<String, PrinterMappingImage>>() {}.type
					AppContext.getGson().fromJson(string, type)
				}
			} catch (e: Exception) {
				printerImageUrlMappingMap =  HashMap()
				e.printStackTrace()
			}
		}
		// Covers Gson returning null for stored text such as "null".
		return printerImageUrlMappingMap ?: HashMap()
	}

	/**
	 * Id of the shop survey to ask the survey service about; empty means none is configured, and
	 * SurveyUtils then asks with -1.
	 */
	var surveyId: String = ""

	/**
	 * 同步失败上报开关
	 */
	private const val sp_tnm_sync_fail_report_switch =
		"sp_tnm_sync_fail_report_switch"
	/**
	 * Evaluated once at object init; after that it changes only through putSyncFailReportSwitch.
	 */
	var syncFailReportSwitch: Boolean = initSyncFailReportSwitch()
	private fun initSyncFailReportSwitch(): Boolean {
		var result = false
		try {
			result =
				PreferencesUtils.getBoolean(app(), sp_tnm_sync_fail_report_switch, false)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return result
	}

	/**
	 * Memory is updated first, so the new value holds for this process even if the preference
	 * write throws.
	 */
	fun putSyncFailReportSwitch(syncFailReportSwitch: Boolean) {
		this.syncFailReportSwitch = syncFailReportSwitch
		try {
			PreferencesUtils.putBoolean(app(),
				sp_tnm_sync_fail_report_switch,
				syncFailReportSwitch)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * shark推送上报开关
	 */
	private const val sp_tnm_shark_push_report_switch =
		"sp_tnm_shark_push_report_switch"
	var sharkPushReportSwitch: Boolean = initSharkPushReportSwitch()
	private fun initSharkPushReportSwitch(): Boolean {
		var result = false
		try {
			result =
				PreferencesUtils.getBoolean(app(), sp_tnm_shark_push_report_switch, false)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return result
	}

	/**
	 * Same write-through order as putSyncFailReportSwitch.
	 */
	fun putSharkPushReportSwitch(sharkPushReportSwitch: Boolean) {
		this.sharkPushReportSwitch = sharkPushReportSwitch
		try {
			PreferencesUtils.putBoolean(app(),
				sp_tnm_shark_push_report_switch,
				sharkPushReportSwitch)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}


}
