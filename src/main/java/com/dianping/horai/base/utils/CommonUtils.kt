/*
 * Collects app-wide helpers built on the shared AppContext: screen-mode detection, deep-link and
 * settings navigation, DAO access through one DaoSession, manifest and channel lookup, logging, QR
 * image saving, device identifiers, and conversion of server models into local records.
 * initPageMode must run before isBigScreen, startSettingFragment or popBackSettingFragment,
 * because those read the currentPageMode it sets. Most helpers reach the Application through
 * app(), which blocks until AppContext.application is set. The channel name and the device id are
 * cached in private top-level vars after their first successful lookup.
 */
package com.dianping.horai.base.utils

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.telephony.TelephonyManager
import android.text.TextUtils

import com.dianping.codelog.NovaCodeLog
import com.dianping.edmobile.base.permission.PermissionCheckHelper
import com.dianping.horai.base.base.SubSettingActivity
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.constants.HDSettingsShowFragmentEvent
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.LocalConfigManager
import com.dianping.horai.base.manager.SingleBackService
import com.dianping.horai.base.manager.UUidManager
import com.dianping.horai.base.manager.config.IGlobalConfig
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWPromotionItem
import com.dianping.horai.base.mapimodel.OQWTableType
import com.dianping.horai.base.model.BroadcastInfoDao
import com.dianping.horai.base.model.CustomVoiceInfoDao
import com.dianping.horai.base.model.DaoSession
import com.dianping.horai.base.model.PromotionInfo
import com.dianping.horai.base.model.PromotionInfoDao
import com.dianping.horai.base.model.QueueInfoDao
import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.base.model.TableTypeInfoDao
import com.dianping.horai.base.service.SysTimeService
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.nvnetwork.cache.MD5
import com.dianping.util.Log
import com.dianping.znct.holy.printer.core.PrinterManager
import com.google.gson.Gson
import com.meituan.android.common.kitefly.utils.CommonUtils
import com.meituan.android.walle.WalleChannelReader
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.charset.Charset

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * Placed before code, unionid and time when md5ToJson builds its md5 field, so changing it changes
 * every signature.
 */
private val KEY = "YOUR_SIGN_KEY"
/**
 * Request code an activity can pass to checkPermissions and match in its permission result
 * callback.
 */
val REQUEST_CODE_PERMISSION = 10
/**
 * Holds the CommonConstants screen mode chosen by initPageMode. It stays 0 until then, and
 * isBigScreen compares it only against the two tablet modes.
 */
var currentPageMode: Int = 0

/**
 * A stored value that is one of the four known modes is used as is. Any other value makes the mode
 * come from the display size, which is then saved. Example: 1920x1080 gives 1920 > 1080 * 1.4 =
 * 1512, so tablet mode; 1080x1920 gives mobile mode. The two 180 modes are only kept from a saved
 * config and are never chosen here.
 */
fun initPageMode(context: Context) {
    // Loading first lets a previously saved choice win over measuring the display.
    LocalConfigManager.loadLocalConfig(context)
    val config: Int = LocalConfigManager.screenConfig
    when (config) {
        CommonConstants.MOBILE_MODE,
        CommonConstants.TABLET_MODE,
        CommonConstants.MOBILE_MODE_180,
        CommonConstants.TABLET_MODE_180 -> {
            currentPageMode = config
        }
        else -> {
            val dm = app().resources.displayMetrics
            val w = dm.widthPixels.toDouble()
            val h = dm.heightPixels.toDouble()
            if (w > h * 1.4) {//宽高比大于1.4，为大屏设备：横屏 or 平板
                LocalConfigManager.screenConfig = CommonConstants.TABLET_MODE
                currentPageMode = CommonConstants.TABLET_MODE
            } else {
                LocalConfigManager.screenConfig = CommonConstants.MOBILE_MODE
                currentPageMode = CommonConstants.MOBILE_MODE
            }
            // Saving here means later launches take the first branch and skip the measurement.
            LocalConfigManager.saveLocalConfig(context)
        }
    }
}

/**
 * True for tablet mode in either orientation, false for both mobile modes.
 */
fun isBigScreen(): Boolean {
    return currentPageMode == CommonConstants.TABLET_MODE || currentPageMode == CommonConstants.TABLET_MODE_180
}

/**
 * Returns the name of the first custom voice with status 1. If there is none, the shop's voice
 * package id picks a label: -1 and -2 each have their own, and any other id gets the default.
 */
fun getCustomAudioText(): CharSequence {
    val list = customVoiceInfoDao().queryBuilder().where(CustomVoiceInfoDao.Properties.Status.eq(1)).list()
    if (list != null && list.size > 0) {
        return list[0].name
    } else {
        return when {
            ShopConfigManager.getInstance().customVoicePackageId == -1L -> "粤语"
            ShopConfigManager.getInstance().customVoicePackageId == -2L -> "四川话"
            else -> "普通话"
        }
    }
}

fun myGson(): Gson = AppContext.getGson()

/**
 * Sleeps in 10 ms steps until AppContext.application is set, so a call made before the application
 * is registered blocks the calling thread.
 */
fun app(): Application {
    while (AppContext.application == null) {
        Thread.sleep(10)
    }
    return AppContext.application
}

fun Context.startActivity(url: String?) {
    try {
        if (!TextUtils.isEmpty(url)) {
            val uri = Uri.parse(getUriScheme() + url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if ((url == getScreenConfig().QueueSchema() || url == getScreenConfig().QueueClientSchema()) && getUriScheme() == "horai://") {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

            startActivity(intent)
        }
    } catch (exception: Exception) {
        sendNovaCodeLogI(CommonUtils::class.java, "startActivityError", "url = $url")
    }
}

/**
 * Same rules as the url-only version, but sets action and data on the caller's intent, so any
 * extras it already carries go with it.
 */
fun Context.startActivity(intent: Intent?, url: String?) {
    try {
        if (!TextUtils.isEmpty(url)) {
            val uri = Uri.parse(getUriScheme() + url)
            intent?.setAction(Intent.ACTION_VIEW)
            intent?.setData(uri)
            if ((url == getScreenConfig().QueueSchema() || url == getScreenConfig().QueueClientSchema()) && getUriScheme() == "horai://") {
                intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

            startActivity(intent)
        }
    } catch (exception: Exception) {
        sendNovaCodeLogI(CommonUtils::class.java, "startActivityError", "url = $url")
    }
}


fun Activity.startSubSettingActivity(targetFragment: Class<out Fragment>) = SubSettingActivity.startSubSettingActivity(this, targetFragment)

fun Activity.startSubSettingActivity(targetFragment: Class<out Fragment>, bundle: Bundle?) = SubSettingActivity.startSubSettingActivity(this, targetFragment, bundle)

/**
 * On big screens the target fragment and bundle are posted on the default EventBus for a
 * subscriber to show. On phones a SubSettingActivity is started to host the fragment.
 */
fun Activity.startSettingFragment(targetFragment: Class<out Fragment>, bundle: Bundle?) {
    if (isBigScreen()) {
        EventBus.getDefault().post(HDSettingsShowFragmentEvent(targetFragment, bundle))
    } else {
        startSubSettingActivity(targetFragment, bundle)
    }
}

/**
 * On big screens the given bundle is changed in place by adding is_pop_back = true, then posted
 * with a null fragment. On phones the bundle is merged into this activity's own intent, which is
 * returned as RESULT_OK before the activity finishes.
 */
fun Activity.popBackSettingFragment(bundle: Bundle) {
    if (isBigScreen()) {
        bundle.putBoolean("is_pop_back", true)
        EventBus.getDefault().post(HDSettingsShowFragmentEvent(null, bundle))
    } else {
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}

/**
 * Variant without a bundle. On phones it returns the activity's intent unchanged as the result.
 */
fun Activity.popBackSettingFragment() {
    if (isBigScreen()) {
        val bundle = Bundle()
        bundle.putBoolean("is_pop_back", true)
        EventBus.getDefault().post(HDSettingsShowFragmentEvent(null, bundle))
    } else {
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}

/**
 * Supplies QueueSchema and QueueClientSchema, which the startActivity helpers use to choose their
 * task flags.
 */
fun getScreenConfig(): IGlobalConfig = AppContext.getInstance().globalConfig

fun updateStatisticsEnv() = AppContext.getInstance().appService.updateStatisticsEnv()

/**
 * Every DAO getter below is read from this one session held by AppContext.
 */
fun getSession(): DaoSession = AppContext.getInstance().daoSession

fun getShopId(): Int = ShopConfigManager.getInstance().shopId

fun queueInfoDao(): QueueInfoDao = getSession().queueInfoDao

fun tableTypeInfoDao(): TableTypeInfoDao = getSession().tableTypeInfoDao

fun broadcastInfoDao(): BroadcastInfoDao = getSession().broadcastInfoDao

fun customVoiceInfoDao(): CustomVoiceInfoDao = getSession().customVoiceInfoDao

fun promotionInfoDao(): PromotionInfoDao = getSession().promotionInfoDao

/**
 * Adding 0.5 before truncation rounds to the nearest pixel. Example: 10 dp at density 2.75 gives
 * 27.5 + 0.5 = 28.0, so the result is 28.
 */
fun Context.dip2px(dipValue: Float): Int {
    val scale = this.resources.displayMetrics.density
    return (dipValue * scale + 0.5f).toInt()
}

fun isPos(): Boolean = PrinterManager.isPos()

/**
 * Process-wide cache; once it holds a non-empty value, getChannel returns it without any lookup.
 */
private var appChannelName = ""
/**
 * Tries the Walle channel in the APK first, then CHANNEL meta-data, then HORAI_CHANNEL meta-data,
 * and keeps the first non-empty value. A failed package lookup is swallowed, so the result stays
 * empty when no source has a value.
 */
fun getChannel(context: Context): String {
    if (TextUtils.isEmpty(appChannelName)) {
        appChannelName = WalleChannelReader.getChannel(context) ?: ""
        if (TextUtils.isEmpty(appChannelName)) {
            try {
                val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                appChannelName = appInfo.metaData.getString("CHANNEL", "")
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }
    }
    if (TextUtils.isEmpty(appChannelName)) {
        try {
            val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            appChannelName = appInfo.metaData.getString("HORAI_CHANNEL", "")
        } catch (e: PackageManager.NameNotFoundException) {
        }
    }

    return appChannelName
}

/**
 * Reads the APP_ID integer from manifest meta-data. The result is 99 when the key is absent or the
 * package lookup fails.
 */
fun getAppId(context: Context): Int {
    var appId = 99
    try {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        appId = appInfo.metaData.getInt("APP_ID", 99)
    } catch (e: PackageManager.NameNotFoundException) {
    }

    return appId
}

/**
 * Returns the ConnectivityManager type constant of the active network when it is available. It
 * returns -1 when there is no such network and also on any exception.
 */
fun getNetwork(): Int {
    try {
        val connManager = app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connManager.activeNetworkInfo
        if (networkInfo != null && networkInfo.isAvailable) {
            return networkInfo.type
        }
    } catch (ignored: Exception) {
    }
    return -1
}

/**
 * Left-pads the shop id with zeros to ten characters. Example: shop id 1234 replaces positions 6
 * to 10, giving 0000001234. An id of 0 leaves the buffer unchanged, and the id is expected to be
 * at most ten characters long.
 */
fun idAppendShopId(): String {
    val sb = StringBuffer("0000000000")
    val shopId = getShopId()
    if (shopId != 0) {
        sb.replace(10 - shopId.toString().length, 10, shopId.toString())
    }

    return sb.toString()
}

fun getUriScheme(): String {
    return AppContext.getInstance().appService.uriScheme
}

/**
 * Any Log.LEVEL below Int.MAX_VALUE counts as debug. Otherwise the IS_DEBUG manifest flag decides,
 * and any failure reading it gives false.
 */
fun isDebug(): Boolean {
    if (Log.LEVEL < Int.MAX_VALUE) {
        return true
    }
    try {
        val appInfo = app().packageManager.getApplicationInfo(app().packageName, PackageManager.GET_META_DATA)
        return appInfo.metaData.getBoolean("IS_DEBUG", false)

    } catch (e: Throwable) {
    }
    return false
}

/**
 * Pads values below 10: 7 gives 07, while 12 stays 12.
 */
fun formatInt(num: Int): String = if (num < 10) "0" + num else num.toString()

/**
 * Prints the full trace, causes included, into an in-memory writer and returns its text. Closing
 * the writer in finally does not affect the string already returned.
 */
fun stackTraceToString(e: Throwable): String {
    var writer: StringWriter? = null
    try {
        writer = StringWriter()
        val printWriter: PrintWriter? = PrintWriter(writer)
        e.printStackTrace(printWriter)
        return writer.toString()
    } finally {
        writer?.close()
    }
}

/**
 * Uses an empty tag and logs at error level.
 */
fun sendNovaCodeLog(clazz: Any, content: String?) {
    sendNovaCodeLog(clazz, "", content)

}

/**
 * Kotlin picks this overload for Exception arguments, so they are logged with their full stack
 * trace. Other Throwables go to the next overload, which logs only toString().
 */
fun sendNovaCodeLog(clazz: Any, tag: String?, exception: Exception) {
    sendNovaCodeLog(clazz, tag, stackTraceToString(exception))
}

fun sendNovaCodeLog(clazz: Any, tag: String?, throwable: Throwable) {
    sendNovaCodeLog(clazz, tag, throwable.toString())
}

/**
 * Builds a message with the shop id and channel, then hands the work to SingleBackService as a
 * Runnable. clazz must be a Class object: anything else fails the cast, and that failure, like any
 * other Throwable inside, is swallowed and the entry is dropped.
 */
fun sendNovaCodeLog(clazz: Any, tag: String?, content: String?) {
    SingleBackService.getInstance().handleEvent(Runnable {
        try {
            val msg = "\nshopid:${getShopId()}\nchannel:${getChannel(app())}\nlog:$content"
            Log.e(msg)
            NovaCodeLog.e(clazz as Class<*>, tag, msg)
        } catch (t: Throwable) {
        }
    })
}

/**
 * Info-level twin of sendNovaCodeLog; the startActivity helpers use it to record navigation that
 * failed.
 */
fun sendNovaCodeLogI(clazz: Any, tag: String?, content: String?) {
    SingleBackService.getInstance().handleEvent(Runnable {
        try {
            val msg = "\nshopid:${getShopId()}\nchannel:${getChannel(app())}\nlog:$content"
            Log.d(msg)
            NovaCodeLog.i(clazz as Class<*>, tag, msg)
        } catch (t: Throwable) {
        }
    })
}

/**
 * Loads the image on a new thread and writes it as a full-quality JPEG into the images folder.
 * Then, on the handler's thread, it adds the image to MediaStore and broadcasts a media scan. An
 * empty url fails at once on the calling thread. Every later toast is posted through the handler
 * and skipped if the activity is finishing. The file name is fixed, so each save overwrites the
 * previous file.
 */
fun saveQrcode(activity: Activity, picUrl: String, handler: Handler) {
    if (TextUtils.isEmpty(picUrl)) {
        HoraiToastUtil.showShort(activity, "保存失败")
        return
    }

    Thread(Runnable {
        try {
            val bitmap = ImageLoadUtils.getImageUriBitmap(activity, picUrl)

            // A null or zero-byte bitmap counts as a failure; it is logged before the failure
            // toast.
            if (bitmap == null || bitmap.byteCount == 0) {
                sendNovaCodeLog(activity::class.java, "save bitmap null", "picUrl:$picUrl")
                handler.post {
                    if (activity.isFinishing)
                        return@post
                    HoraiToastUtil.showShort(activity, "保存失败")
                }
                return@Runnable
            }

            val file = File(FileUtils.getFilePath("images"), "扫码排队二维码.jpg")

            val fileOutputStream = FileOutputStream(file)
            //通过io流的方式来压缩保存图片
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()

            // The MediaStore insert and the scan broadcast run only after the stream has been
            // flushed and closed, so they see the complete file.
            handler.post {
                try {
                    if (activity.isFinishing)
                        return@post

                    MediaStore.Images.Media.insertImage(activity.contentResolver, file.absolutePath, file.name, null)
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.data = Uri.fromFile(file)
                    activity.sendBroadcast(intent)

                    HoraiToastUtil.showShort(activity, "保存成功")

                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    HoraiToastUtil.showShort(activity, "保存失败")
                }
            }
        } catch (e: Exception) {
            // Errors from loading or writing are logged with the url and the message, then
            // reported to the user with a failure toast.
            sendNovaCodeLog(activity::class.java, "save bitmap error", "picUrl:$picUrl\r\n${e.message}")
            e.printStackTrace()
            handler.post {
                if (activity.isFinishing)
                    return@post

                HoraiToastUtil.showShort(activity, "保存失败")
            }

        }
    }).start()
}

/**
 * Scopes a key to the current shop. Example: key queue with shop id 88 gives queue_88.
 */
fun getShopIdSuffix(key: String) = key + "_" + getShopId()

fun getSerialNumber(): String {
    return Build.SERIAL
}

/**
 * Returns a new list sorted by condition, lowest first. sortedWith is stable, so promotions with
 * equal conditions keep their input order.
 */
fun sortPromotionList(list: List<PromotionInfo>): List<PromotionInfo> {
    return list.sortedWith(Comparator { p1, p2 ->
        compareValues(p1.condition, p2.condition)
    })
}

/**
 * Adds code, the device unionid, the current time and a signature to json, then returns the same
 * object. The md5 is taken over KEY, code, unionid and time joined in that order, so changing any
 * of these or their order changes it. A type of 0 is labelled netty, and any other value is
 * labelled bluetooth.
 */
fun md5ToJson(json: JSONObject, code: Int, type: Int): JSONObject {
    try {
        val unionid = UUidManager.getUUid()
        json.put("code", code)
        json.put("unionid", unionid)
        val time = currentTimeMillis()
        json.put("time", time)
        json.put("md5", MD5.getMD5(KEY + code + unionid + time))
        json.put("type", if (type == 0) "netty" else "bluetooth")
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return json
}

/**
 * When the shop's tableZeroSet is 1, numbers stay unpadded. Otherwise 0 to 9 get a leading zero,
 * so 5 gives either 5 or 05 depending on that setting.
 */
fun numberFormat(num: Int): String {
    return if (1 == ShopConfigManager.getInstance().configDetail.tableZeroSet) {
        num.toString()
    } else {
        if (num in 0..9) "0$num" else num.toString()
    }
}

/**
 * Copies the server table-type fields onto a new local record. If a time period template is
 * present, it is stored as Gson JSON together with its display name and id; otherwise those fields
 * are left unset.
 */
fun convertOnlineTableTypeToTableTypeInfo(tableType: OQWTableType): TableTypeInfo {
    val info = TableTypeInfo()
    info.minPeople = tableType.min
    info.maxPeople = tableType.max
    info.tableName = tableType.tableName
    info.flag = tableType.flag
    info.type = tableType.type
    info.status = tableType.status
    info.customFlag = tableType.customFlag
    info.queueType = tableType.queueType
    info.supportHighPriority = tableType.supportHighPriority

    if (tableType.timePeriodTemplate != null) {
        info.timePeriodTemplate = myGson().toJson(tableType.timePeriodTemplate)
        info.periodName = tableType.timePeriodTemplate.displayName
        info.periodId = tableType.timePeriodTemplate.templateId
    }
    return info
}

/**
 * Builds a local promotion from a server item, turning couponDetail and the pick-time periods into
 * JSON strings with the shared Gson. allTime and periods stay unset when pickTimePeriod is null.
 */
fun convertOnlinePromotionToPromotionInfo(promotion: OQWPromotionItem): PromotionInfo {
    val localPromotion = PromotionInfo()
    localPromotion.name = promotion.name
    localPromotion.shopName = promotion.shopName
    localPromotion.autoPrint = promotion.autoPrint
    localPromotion.beginTime = promotion.beginTime
    localPromotion.endTime = promotion.endTime
    localPromotion.condition = promotion.condition
    localPromotion.content = promotion.content
    localPromotion.promotionId = promotion.promotionId
    localPromotion.valid = promotion.valid
    localPromotion.addTime = promotion.addTime
    localPromotion.couponDetail = myGson().toJson(promotion.couponDetail)
    localPromotion.type = promotion.type
    localPromotion.couponId = promotion.couponId

    if (promotion.pickTimePeriod != null) {
        localPromotion.allTime = promotion.pickTimePeriod.allTime
        localPromotion.periods = myGson().toJson(promotion.pickTimePeriod.periods)
    }

    return localPromotion
}

fun Activity.shortToast(text: String) {
    HoraiToastUtil.showShort(this, text)
}

/**
 * Unlike shortToast, this shows its text through a SnackbarBuilder.
 */
fun Activity.longToast(text: String) {
    SnackbarBuilder(this, text, 0).showType(1).show()
}

/**
 * Time source used by md5ToJson: it comes from SysTimeService instead of System.currentTimeMillis.
 */
fun currentTimeMillis(): Long {
    return SysTimeService.getNowTime()
}

/**
 * Computed once per process and kept in imei. It first reuses cached_imei when the stored OS line
 * matches the current release;model;brand string. Otherwise it reads the device id, but only when
 * READ_PHONE_STATE is granted. Ids shorter than 8 characters, or made of one repeated character,
 * are rejected. A good id is written back to the cache file; a rejected one deletes that file.
 */
fun imei(): String {
    if (TextUtils.isEmpty(imei)) {
        // Capped at 64 characters and kept on one line, so it fits as the first line of the cache
        // file.
        var osVersion = "${Build.VERSION.RELEASE};${Build.MODEL};${Build.BRAND}"
        if (osVersion.length > 64) {
            osVersion = osVersion.substring(0, 64)
        }
        if (osVersion.indexOf('\n') >= 0) {
            osVersion = osVersion.replace('\n', ' ')
        }
        var cachedOsVersion: String? = null
        var cachedImei: String? = null
        try {
            val cachedImeiFile = File(app().cacheDir, "cached_imei")
            // Reads at most 1024 bytes in the format: OS line, newline, id, newline. A missing or
            // malformed file throws, and that is treated as having no cache.
            cachedImeiFile.inputStream().use { inputStream ->
                val bytes = ByteArray(1024)
                inputStream.read(bytes)
                val cachedImeis = String(bytes, Charset.forName("UTF-8"))
                val endIndex = cachedImeis.indexOf('\n')
                cachedOsVersion = cachedImeis.substring(0, endIndex)
                cachedImei = cachedImeis.substring(endIndex + 1, cachedImeis.indexOf('\n', endIndex + 1))
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        if (osVersion == cachedOsVersion) {
            imei = cachedImei ?: ""
        } else {
            imei = ""
        }
        if (TextUtils.isEmpty(imei)) {
            try {
                if (PermissionCheckHelper.isPermissionGranted(app(), Manifest.permission.READ_PHONE_STATE)) {
                    val telephonyManager = app().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    imei = telephonyManager.deviceId ?: ""
                }
                if (!TextUtils.isEmpty(imei)) {
                    if (imei.length >= 8) {
                        val firstChar = imei[0]
                        // Example: 88888888 has eight identical characters and is dropped.
                        if (imei.all { ch -> firstChar == ch })
                            imei = ""
                    } else {
                        imei = ""
                    }
                }
            } catch (ignored: Exception) {
            }
            if (!TextUtils.isEmpty(imei)) {
                try {
                    val cachedImeiFile = File(app().cacheDir, "cached_imei")
                    cachedImeiFile.outputStream().use { os ->
                        os.write("$osVersion\n$imei\n".toByteArray(Charset.forName("UTF-8")))
                    }
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }
            } else {
                File(app().cacheDir, "cached_imei").delete()
            }
        }
        if (TextUtils.isEmpty(imei)) {
            // This fixed fallback is non-empty, so once stored, later calls return it without
            // trying the device id again.
            imei = "00000000000000"
        }
    }
    return imei
}

private var imei = ""

/**
 * From Android M on, reads the address through the adapter's mService field and its getAddress
 * method using reflection; a null service or any failure gives an empty string. Older versions
 * read BluetoothAdapter.address directly, also giving an empty string when there is no adapter.
 */
fun getLocalBluetoothMac(): String {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        try {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            val field = bluetoothAdapter.javaClass.getDeclaredField("mService")
            field.isAccessible = true

            val bluetoothManagerService = field.get(bluetoothAdapter) ?: return ""

            val method = bluetoothManagerService.javaClass.getMethod("getAddress")
            return method.invoke(bluetoothManagerService) as? String ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

    } else {
        return BluetoothAdapter.getDefaultAdapter()?.address ?: ""
    }
}

/**
 * Collects only those of the two location and two storage permissions not yet granted, and
 * requests them together with the given code. When all four are already granted, nothing is
 * requested, so no result callback follows.
 */
fun checkPermissions(activity: Activity, code: Int) {
    var permissionArr = arrayOf<String>()
    if (!PermissionCheckHelper.isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
        permissionArr += Manifest.permission.ACCESS_FINE_LOCATION
    }

    if (!PermissionCheckHelper.isPermissionGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
        permissionArr += Manifest.permission.ACCESS_COARSE_LOCATION
    }

    if (!PermissionCheckHelper.isPermissionGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        permissionArr += Manifest.permission.READ_EXTERNAL_STORAGE
    }

    if (!PermissionCheckHelper.isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        permissionArr += Manifest.permission.WRITE_EXTERNAL_STORAGE
    }


    if (permissionArr.isNotEmpty()) {
        ActivityCompat.requestPermissions(activity, permissionArr, code)
    }
}

/** The current shop id as text, as the cloud requests take it. */
fun getShopIdStr(): String = getShopId().toString()

/** POS table (desk) data is kept on the main device only; caller clients read it from there. */
fun isSupportDesk(): Boolean = !ShopConfigManager.getInstance().isClientLogin

/**
 * Part of the app's start after the privacy agreement: registers the app's printer layer, which
 * readies the printer SDK.
 */
fun initHoraiApp(application: Application) {
    com.dianping.horai.base.HoraiInitApp.getInstance().addPrintService(com.dianping.horai.base.utils.printer.HoraiPrinterService())
}
