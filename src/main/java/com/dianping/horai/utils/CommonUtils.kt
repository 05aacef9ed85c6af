/*
 * Top-level helpers that reach app-wide singletons: the Application, the HoraiInitApp instance
 * (Gson, global config, DAO session, snowflake sequence, URI scheme) and ShopConfigManager (shop
 * id, voice package). Channel name, app id and debug flag come from manifest metadata of the
 * running package, and the channel is cached in a file-level variable. Log helpers prefix shop id
 * and channel and send through NovaCodeLog on SingleBackService. Page-mode state lives in
 * currentPageMode, so initPageMode must run before isBigScreen, isNormal180Screen or
 * getPageModeText give a meaningful answer.
 */
package com.dianping.horai.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.widget.Toast

import com.dianping.codelog.NovaCodeLog
import com.dianping.horai.activity.SubSettingActivity
import com.dianping.horai.common.R
import com.dianping.horai.constants.CommonConstants
import com.dianping.horai.initapplication.HoraiInitApp
import com.dianping.horai.manager.SingleBackService
import com.dianping.horai.base.manager.config.IGlobalConfig
import com.dianping.horai.manager.config.LocalConfigManager
import com.dianping.horai.manager.config.ShopConfigManager
import com.dianping.horai.model.BroadcastInfoDao
import com.dianping.horai.model.CustomVoiceInfoDao
import com.dianping.horai.model.DaoSession
import com.dianping.horai.model.PromotionInfoDao
import com.dianping.horai.model.QueueInfoDao
import com.dianping.horai.model.TableTypeInfoDao
import com.dianping.util.Log
import com.dianping.znct.holy.printer.core.PrinterManager
import com.google.gson.Gson
import com.meituan.android.walle.WalleChannelReader
import com.dianping.horai.localservice.utils.SnowFlakeSequence

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import com.dianping.horai.base.utils.FileUtils
import com.dianping.horai.base.utils.ImageLoadUtils

/**
 * Reads currentPageMode through isBigScreen, so both tablet and tablet-180 modes give the tablet
 * label.
 */
fun getPageModeText(): CharSequence = if (isBigScreen()) app().resources.getText(R.string.tablet_mode) else app().resources.getText(R.string.mobile_mode)

fun getCallNumModeText(): CharSequence {
    // Only takeNoPattern equal to CALLNUM_QUICK_MODE picks the quick label; every other value
    // falls back to the standard label.
    val isQuickMode = ShopConfigManager.getInstance().getInfoDetail().takeNoPattern == CommonConstants.CALLNUM_QUICK_MODE;

    return if(isQuickMode) "快速取号模式" else "标准模式"
}

fun getCustomAudioText(): CharSequence{
    // The name of the first row with Status 1 wins; with no such row, voice package id -1 or -2
    // selects a fixed label, and any other id gives the default label.
    val list = customVoiceInfoDao().queryBuilder().where(CustomVoiceInfoDao.Properties.Status.eq(1)).list()
    if(list != null && list.size > 0){
        return list.get(0).name
    }else if(ShopConfigManager.getInstance().getCustomVoicePackageId() == -1L){
        return "粤语"
    }else if(ShopConfigManager.getInstance().getCustomVoicePackageId() == -2L){
        return "四川话"
    }else{
        return "普通话"
    }

}

fun myGson() : Gson = HoraiInitApp.getGson()

/**
 * Uses the HoraiInitApp from the base package, not the one imported above, and casts its result to
 * Application.
 */
fun app(): Application = com.dianping.horai.base.HoraiInitApp.getApplication() as Application

fun Context.startActivity(url:String?){
    // A null or empty url does nothing; otherwise the url is appended to getUriScheme() and opened
    // as an ACTION_VIEW intent.
    if (!TextUtils.isEmpty(url)) {
        val uri = Uri.parse(getUriScheme() + url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }
}
fun Context.startActivity(intent: Intent?, url:String?){
    if (!TextUtils.isEmpty(url)) {
        val uri = Uri.parse(getUriScheme() + url)
        // Overwrites action and data on the caller's intent, so extras already put on it travel
        // with the view request.
        intent?.action = Intent.ACTION_VIEW
        intent?.data = uri
        startActivity(intent)
    }
}

fun Context.startSubSettingActivity(targetFragment : Class<out Fragment>){
    // The receiver is cast to Activity, so calling this from a non-Activity Context throws
    // ClassCastException.
    SubSettingActivity.startSubSettingActivity(this as Activity, targetFragment)
}

fun getScreenConfig() : IGlobalConfig = HoraiInitApp.getInstance().getGlobalConfig()

fun initScreenConfig(){
    HoraiInitApp.getInstance().initScreenConfig(app())
}
fun updateStatisticsEnv() {
    HoraiInitApp.getInstance().updateStatisticsEnv()
}

fun getSnowFlakeSequence(): SnowFlakeSequence {
    return HoraiInitApp.getInstance().getSnowFlakeSequence()
}
fun getSession(): DaoSession {
    return HoraiInitApp.getInstance().getDaoSession()
}

fun getShopId(): Int {
    return ShopConfigManager.getInstance().getShopId()
}

fun queueInfoDao(): QueueInfoDao {
    return getSession().getQueueInfoDao()
}
fun tableTypeInfoDao(): TableTypeInfoDao {
    return getSession().getTableTypeInfoDao()
}
fun broadcastInfoDao(): BroadcastInfoDao {
    return getSession().getBroadcastInfoDao()
}
fun customVoiceInfoDao(): CustomVoiceInfoDao {
    return getSession().getCustomVoiceInfoDao()
}
fun promotionInfoDao(): PromotionInfoDao {
    return getSession().getPromotionInfoDao()
}

fun Context.dip2px(dipValue: Float): Int {
    val scale = this.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds positive results to the nearest pixel: density 2.0 and
    // 10.3dp give 20.6 + 0.5 = 21.1, hence 21.
    return (dipValue * scale + 0.5f).toInt()
}


/**
 * 是否是POS环境
 */
fun isPos(): Boolean = PrinterManager.isPos()

/**
 * Empty string marks the channel as not yet resolved; a non-empty value is returned from then on
 * without lookups.
 */
private var appChannelName = ""
/**
 * Tries, in order, the cached value, the Walle channel, the CHANNEL metadata and the HORAI_CHANNEL
 * metadata, stopping at the first non-empty one; an empty result is not cached, so later calls
 * retry every source.
 */
fun getChannel(context: Context): String {
    if (TextUtils.isEmpty(appChannelName)) {
        appChannelName = WalleChannelReader.getChannel(context) ?: ""
        if (TextUtils.isEmpty(appChannelName)) {
            try {
                val pi =
                    context.packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )
                appChannelName = pi.metaData.getString("CHANNEL", "")
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
        }
    }
    if (TextUtils.isEmpty(appChannelName)) {
        try {
            val pi =
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            appChannelName = pi.metaData.getString("HORAI_CHANNEL", "")
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
    }
    return appChannelName
}

fun getAppId(context: Context): Int {
    var appId = 99
    try {
        val pi =
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
        // Falls back to 99 when the APP_ID key is absent or the package lookup fails.
        appId = pi.metaData.getInt("APP_ID", 99)
    } catch (ignored: PackageManager.NameNotFoundException) {
    }
    return appId
}

fun getNetwork(): Int {
    //获取连接管理器对象
    val mConnectivityManager = app()
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    //获取当前活动的网络连接信息
    //查看默认网络连接是否可用
    // 返回：当前的网络类型，详情参考ConnectivityManager中的TYPE_XXX类型
    return mConnectivityManager.activeNetworkInfo?.takeIf { it.isAvailable }?.type ?: -1
}

fun getUriScheme(): String = HoraiInitApp.getInstance().getUriScheme()

val isDebug: Boolean
    /**
     * 是否是debug环境
     */
    get() {
        // Any Log.LEVEL below Int.MAX_VALUE counts as debug without touching the manifest;
        // otherwise the IS_DEBUG metadata decides, defaulting to false, and this is re-evaluated
        // on every read.
        if (Log.LEVEL < Int.MAX_VALUE) {
            return true
        }
        try {
            val pi =
                app().packageManager.getApplicationInfo(
                    app().packageName,
                    PackageManager.GET_META_DATA
                )
            return pi.metaData.getBoolean("IS_DEBUG", false)
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return false
    }

fun formatInt(num: Int): String {
    // Pads single digits to two characters: 7 gives "07", 12 gives "12".
    return if (num < 10) {
        "0$num"
    } else {
        "$num"
    }
}

fun stackTraceToString(e: Throwable): String {
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    // Writes the full trace, including cause chains, into the in-memory writer, which is then
    // returned as text.
    e.printStackTrace(pw)
    return sw.toString()
}

fun sendNovaCodeLog(clazz: Any, logContent: String?) {
    // Same as the three-argument form with an empty subTag.
    sendNovaCodeLog(clazz, "", logContent)
}
fun sendNovaCodeLog(clazz: Any, subTag: String?, logE: Exception) {
    sendNovaCodeLog(clazz, subTag, stackTraceToString(logE))
}
fun sendNovaCodeLog(clazz: Any, subTag: String?, logContent: String?) {
    // The message is built and sent later on SingleBackService; clazz must be a Class, otherwise
    // the cast throws and, like any other Throwable here, the log entry is silently dropped.
    SingleBackService.getInstance().handleEvent {
        try {
            val log = "\nshopid:" + getShopId() + "\n" +
                    "channel:" + getChannel(app()) + "\n" +
                    "log:" + logContent
            NovaCodeLog.e(clazz as Class<*>, subTag, log)
        } catch (ignored : Throwable) {
        }
    }
}

fun sendNovaCodeLogI(clazz: Any, subTag: String?, logContent: String?) {
    // Info-level twin of sendNovaCodeLog with the same shop id and channel prefix and the same
    // silent drop on failure.
    SingleBackService.getInstance().handleEvent {
        try {
            val log = (
                    "\nshopid:" + getShopId() + "\n" +
                            "channel:" + getChannel(app()) + "\n" +
                            "log:" + logContent
                    )
            NovaCodeLog.i(clazz as Class<*>, subTag, log)
        } catch (ignored : Throwable) {
        }
    }
}

public fun saveQrcode(activity: Activity, picUrl: String, handler: Handler) {
    // An empty URL is rejected at once on the calling thread; otherwise loading and file writing
    // run on a new thread, and the gallery insert plus toasts are posted through handler.
    if (TextUtils.isEmpty(picUrl)) {
        Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show()
        return
    }
    Thread(Runnable {
        try {
            val bitmap = ImageLoadUtils.getImageUriBitmap(activity, picUrl)
            // A missing or zero-byte bitmap is logged with the URL and reported as failure instead
            // of writing an empty file.
            if (bitmap == null || bitmap.byteCount == 0) {
                sendNovaCodeLog(activity.javaClass, "save bitmap null", "picUrl:" + picUrl)
                handler?.post(Runnable {
                    if (!activity.isFinishing()) {
                        Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show()
                    }
                })
                return@Runnable
            }
            // The file name is fixed, so each save overwrites the previous QR image in the images
            // directory.
            val directory = File(FileUtils.getFilePath("images"), "扫码排队二维码.jpg")
            val fos = FileOutputStream(directory)
            // Quality 100 is the maximum JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            handler?.post(Runnable {
                try {
                    // Skips the gallery insert, media-scan broadcast and toast when the activity
                    // is already finishing.
                    if (!activity.isFinishing()) {
                        MediaStore.Images.Media.insertImage(
                            activity.contentResolver,
                            directory.absolutePath, directory.name, null
                        )
                        // 最后通知图库更新
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        val uri = Uri.fromFile(directory)
                        intent.data = uri
                        activity.sendBroadcast(intent)
                        Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show()
                }
            })
        } catch (e: Exception) {
            // Any failure while loading or writing is logged with the URL and exception message,
            // then reported with a failure toast if the activity is still alive.
            sendNovaCodeLog(activity.javaClass, "save bitmap error", "picUrl:${picUrl}\r\n${e.message}")
            e.printStackTrace()
            handler?.post(Runnable {
                if (!activity.isFinishing()) {
                    Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }).start()
}

fun getShopIdSuffix(key: String): String {
    // Namespaces a key per shop: key "queue" with shop id 123 gives "queue_123".
    return "${key}_${getShopId()}"
}

/**
 * 获取硬件sn号
 */
@SuppressLint("MissingPermission")
fun getSerialNumber(): String {
    return Build.SERIAL
}



/**
 * Holds 0 until initPageMode stores a screen mode here.
 */
var currentPageMode: Int = 0

fun initPageMode(context: Context) {
    LocalConfigManager.loadLocalConfig(context)
    val configScreenType = LocalConfigManager.screenConfig
    // Only these four stored values are trusted; anything else triggers detection from the display
    // size.
    if (configScreenType == CommonConstants.MOBILE_MODE || configScreenType == CommonConstants.TABLET_MODE
        || configScreenType == CommonConstants.MOBILE_MODE_180 || configScreenType == CommonConstants.TABLET_MODE_180
    ) {
        currentPageMode = configScreenType
    } else {
        val dm = app().resources.displayMetrics
        // Wider than 1.4 times the height counts as tablet: 1920x1080 gives 1920 > 1512, tablet;
        // 1280x1024 gives 1280 > 1433.6 false, mobile.
        if (dm.widthPixels > dm.heightPixels * 1.4) {
            LocalConfigManager.screenConfig = CommonConstants.TABLET_MODE
            currentPageMode = CommonConstants.TABLET_MODE
        } else {
            LocalConfigManager.screenConfig = CommonConstants.MOBILE_MODE
            currentPageMode = CommonConstants.MOBILE_MODE
        }
        // Persists the detected mode so later launches take the stored branch instead of
        // re-measuring.
        LocalConfigManager.saveLocalConfig(context)
    }
}

fun isBigScreen() = currentPageMode == CommonConstants.TABLET_MODE  || currentPageMode == CommonConstants.TABLET_MODE_180
/**
 * Only MOBILE_MODE_180 qualifies; the tablet-180 mode is covered by isBigScreen instead.
 */
fun isNormal180Screen() = currentPageMode == CommonConstants.MOBILE_MODE_180
