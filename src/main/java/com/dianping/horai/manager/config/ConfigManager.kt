package com.dianping.horai.manager.config

import android.content.Context

import com.dianping.horai.constants.CommonConstants
import com.dianping.horai.mapimodel.OQWUploadS3ParamDetail
import com.dianping.horai.model.PromotionInfo
import com.dianping.horai.model.ShopInfo
import com.dianping.horai.model.UploadS3Param
import com.dianping.horai.printer.PrinterConfig
import com.dianping.horai.utils.FreeLoginManager
import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.utils.app
import com.google.gson.Gson

/**
 * Process-wide singleton that keeps shop and device settings in mutable fields. Each loadX copies
 * one stored preference into its field, and each saveX writes the field back. The savers that take
 * no value persist whatever the field already holds, so callers must assign the field before
 * calling them. Several loaders replace the stored value with a fixed one while FreeLoginManager
 * reports a free login.
 */
object ConfigManager {

    /**
     * Fallback for both the order sync interval and the heartbeat interval when shop_config has no
     * stored value for them.
     */
    val DEFAULT_SYNC_TIME: Int = 5
    var misId: String = ""
    var shopInfo: ShopInfo = ShopInfo()
    var waittimeEnable: Boolean = true
    var isMisEnable: Boolean = false
    var printerType: Int = PrinterConfig.PRINTER_TYPE_JIABO

    var callnumMode: Int = CommonConstants.CALLNUM_STANDARD_MODE
    var callVoiceMode: Int = CommonConstants.CALL_ONE_MODE
    /**
     * Same as loadVoiceFileUrl's fallback, so the value is unchanged by loading until a non-empty
     * URL has been saved.
     */
    var voiceFileUrl: String = "http://storage.example/broadcast/tts/bd_etts_text.dat"
    var uploadParam: UploadS3Param = UploadS3Param()

    var customVoicePackageId = 0L
    var customVoiceTableStatus = 0
    var customVoiceMaxSize = 3

    var useWxPublic: Int = CommonConstants.USE_OUR_CODER

    var promotionMap = arrayListOf<PromotionInfo>()
    var promotionMaxCount = 10

    /**
     * Until this runs, every field keeps the initial value declared above. The free-login
     * overrides reflect isFreeLogged() at the moment of this call, so a later change in login
     * state is not applied until it runs again.
     */
    fun loadConfig(context: Context) {
        loadShopInfofromSP(context)
        loadPrinterType(context)
        loadCallNumConfig(context)
        loadVoiceFileUrl(context)
        loadCallTimeConfig(context)
        loadUseWxPublicConfig(context)
        loadCustomPackageId()
        loadCustomPackageTableStatus()
        loadCustomPackageMax()
        loadUploadS3Param()
        loadPromotionMaxCount()
    }

    /**
     * Writes all ten ShopInfo values into the "shop_config" file under the same keys
     * loadShopInfofromSP reads. apply() updates the in-memory preferences at once and writes to
     * disk in the background.
     */
    fun saveShopInfotoSP(context: Context) {
        val sharedPreferences = context.getSharedPreferences("shop_config", Context.MODE_PRIVATE)
        sharedPreferences.edit()
                .putString("shop_name", shopInfo.name)
                .putString("qrcode_url", shopInfo.qrCodeUrl)
                .putInt("open", shopInfo.open)
                .putInt("dp_open", shopInfo.dpOpen)
                .putInt("shop_id", shopInfo.shopId)
                .putInt("tip_open", shopInfo.tipOpen)
                .putString("prompt", shopInfo.prompt)
                .putInt("sync_order_time", shopInfo.syncOrderTime)
                .putInt("heart_beat_time", shopInfo.heartBeatTime)
                .putLong("last_reset_time", shopInfo.lastResetTime)
                .apply()
    }

    /**
     * Builds a new ShopInfo and replaces the shopInfo reference rather than mutating it. On a
     * fresh install the result has empty name, URL and prompt, 0 for shopId and every flag, and 5
     * for both intervals.
     */
    fun loadShopInfofromSP(context: Context) {
        val sharedPreferences = context.getSharedPreferences("shop_config", Context.MODE_PRIVATE)
        val shop_name = sharedPreferences.getString("shop_name", "")
        val qrcodeUrl = sharedPreferences.getString("qrcode_url", "")
        val open = sharedPreferences.getInt("open", 0)   // 默认关闭
        val dpOpen = sharedPreferences.getInt("dp_open", 0) // 默认关闭
        val shopId = sharedPreferences.getInt("shop_id", 0)
        val tipOpen = sharedPreferences.getInt("tip_open", 0)   // 默认关闭
        val prompt = sharedPreferences.getString("prompt", "")
        val syncOrderTime = sharedPreferences.getInt("sync_order_time", DEFAULT_SYNC_TIME)
        val heartBeatTime = sharedPreferences.getInt("heart_beat_time", DEFAULT_SYNC_TIME)
        val lastResetTime = sharedPreferences.getLong("last_reset_time", 0)
        // Arguments are positional, so their order must follow ShopInfo's constructor parameters.
        shopInfo = ShopInfo(shop_name, qrcodeUrl, open, dpOpen, shopId, tipOpen, prompt,
                syncOrderTime, heartBeatTime, lastResetTime)
    }

    /**
     * Updates the field and the stored value together, unlike the shop-info and call-mode savers,
     * which only persist the current field.
     */
    fun savePrinterType(context: Context, type: Int) {
        printerType = type
        PreferencesUtils.putInt(context, "sp_printer_type", type)
    }

    fun loadPrinterType(context: Context): Int {
        // Falls back to 1 when nothing is stored, so the field's initializer only holds before
        // this runs.
        printerType = PreferencesUtils.getInt(context, "sp_printer_type", 1)
        return printerType
    }

    fun saveCallNumConfig(context: Context) {
        val sharedPreferences = context.getSharedPreferences("local_config", Context.MODE_PRIVATE)
        sharedPreferences.edit().putInt("sp_call_num_type", callnumMode).apply()
    }

    fun loadCallNumConfig(context: Context) {
        val sharedPreferences = context.getSharedPreferences("local_config", Context.MODE_PRIVATE)
        callnumMode = sharedPreferences.getInt("sp_call_num_type", CommonConstants.CALLNUM_STANDARD_MODE)
        // Free login forces quick mode but leaves the stored value untouched, so the saved mode
        // comes back on a later load without free login.
        if (FreeLoginManager.isFreeLogged())
            ConfigManager.callnumMode = CommonConstants.CALLNUM_QUICK_MODE
    }

    fun saveVoiceFileUrl(context: Context, url: String) {
        // An empty URL is ignored, leaving both the field and the stored value as they were.
        if (url.isNotEmpty()) {
            voiceFileUrl = url
            PreferencesUtils.putString(context, "sp_voice_file_url", url)
        }
    }

    fun loadVoiceFileUrl(context: Context): String {
        voiceFileUrl = PreferencesUtils.getString(context, "sp_voice_file_url", "http://storage.example/broadcast/tts/bd_etts_text.dat")
        return voiceFileUrl
    }

    fun saveUploadS3Param(paramDetail: OQWUploadS3ParamDetail) {
        // Mutates the existing uploadParam in place, then serializes the whole object to JSON, so
        // loadUploadS3Param later restores these six values together.
        with(uploadParam) {
            accessKeyId = paramDetail.aWSAccessKeyId
            filePath = paramDetail.filePath
            host = paramDetail.host
            policy = paramDetail.policy
            signature = paramDetail.signature
            uploadDir = paramDetail.uploadDir
        }

        val data = Gson().toJson(uploadParam).toString()
        PreferencesUtils.putString(app(), "SP_UPLOAD_PARAM", data)
    }

    fun loadUploadS3Param() {
        val json = PreferencesUtils.getString(app(), "SP_UPLOAD_PARAM", "")
        // Only non-empty JSON is parsed; with nothing stored, uploadParam keeps its current
        // object.
        if (json.isNotEmpty()) {
            uploadParam = Gson().fromJson(json, UploadS3Param::class.java)
        }
    }

    fun saveCallTimeConfig(context: Context) {
        val sharedPreferences = context.getSharedPreferences("local_config", Context.MODE_PRIVATE)
        sharedPreferences.edit().putInt("sp_call_time_type", callVoiceMode).apply()
    }

    fun loadCallTimeConfig(context: Context) {
        val sharedPreferences = context.getSharedPreferences("local_config", Context.MODE_PRIVATE)
        callVoiceMode = sharedPreferences.getInt("sp_call_time_type", CommonConstants.CALLNUM_STANDARD_MODE)
        // Under free login the voice mode is forced to CALL_ONE_MODE, regardless of what is
        // stored.
        if (FreeLoginManager.isFreeLogged())
            ConfigManager.callVoiceMode = CommonConstants.CALL_ONE_MODE
    }

    fun saveUseWxPublicConfig(context: Context) {
        val sharedPreferences = context.getSharedPreferences("local_config", Context.MODE_PRIVATE)
        sharedPreferences.edit().putInt("useWxPublic", useWxPublic).apply()
    }

    fun loadUseWxPublicConfig(context: Context) {
        val sharedPreferences = context.getSharedPreferences("local_config", Context.MODE_PRIVATE)
        useWxPublic = sharedPreferences.getInt("useWxPublic", CommonConstants.USE_OUR_CODER)
        // Under free login the stored choice is overridden with USE_OUR_CODER.
        if (FreeLoginManager.isFreeLogged())
            useWxPublic = CommonConstants.USE_OUR_CODER
    }

    /**
     * Uses the application context from app() instead of a caller-supplied one, as do the other
     * custom-package and promotion savers and loaders.
     */
    fun saveCustomPackageId() {
        PreferencesUtils.putLong(app(), "SP_CUSTOM_PACKAGE_ID", customVoicePackageId)
    }

    fun loadCustomPackageId() {
        customVoicePackageId = PreferencesUtils.getLong(app(), "SP_CUSTOM_PACKAGE_ID")
        if (FreeLoginManager.isFreeLogged())
            // Under free login the package id is reset to 0 in memory only; the stored id is kept.
            customVoicePackageId = 0
    }

    fun saveCustomPackageTableStatus() {
        PreferencesUtils.putInt(app(), "SP_CUSTOM_PACKAGE_VOICE_STATUS", customVoiceTableStatus)
    }

    fun loadCustomPackageTableStatus() {
        customVoiceTableStatus = PreferencesUtils.getInt(app(), "SP_CUSTOM_PACKAGE_VOICE_STATUS", 0)
        if (FreeLoginManager.isFreeLogged())
            // Under free login the table status is set to 0 in memory only.
            customVoiceTableStatus = 0
    }

    fun saveCustomPackageMax() {
        PreferencesUtils.putInt(app(), "SP_CUSTOM_PACKAGE_size", customVoiceMaxSize)
    }

    fun loadCustomPackageMax() {
        customVoiceMaxSize = PreferencesUtils.getInt(app(), "SP_CUSTOM_PACKAGE_size")
        if (FreeLoginManager.isFreeLogged())
            // Under free login the limit becomes 0, below the field's initial value of 3.
            customVoiceMaxSize = 0
    }

    fun savePromotionMaxCount() {
        PreferencesUtils.putInt(app(), "SP_PROMOTION_MAX_COUNT", promotionMaxCount)
    }

    fun loadPromotionMaxCount() {
        // Free login is checked before reading, so the stored count is not read at all in that
        // case. Otherwise a missing value yields 10, the same as the field's initializer.
        if (FreeLoginManager.isFreeLogged())
            promotionMaxCount = 0
        else
            promotionMaxCount = PreferencesUtils.getInt(app(), "SP_PROMOTION_MAX_COUNT", 10)
    }
}
