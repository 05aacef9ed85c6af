/*
 * Acts as the process-wide Android application object, wiring up logging, networking, crash and
 * ANR reporting, activity tracking, analytics, passport login, app update, the KNB web container
 * and CodeArgus in a fixed order inside onCreate. It also registers itself for activity lifecycle
 * callbacks and keeps two counters, one of created activities and one of resumed ones. Each
 * decrement is posted to a handler on the main looper; when the resumed count reaches zero,
 * networking is put into background mode and ANR catching is paused, and the first resume reverses
 * both. Subclasses supply the app id and the shop, Bluetooth and free-login values that go into
 * every mapi request header.
 */
package com.dianping.horaibase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.multidex.MultiDexApplication

import com.dianping.anr.AnrCatchManager
import com.dianping.apache.http.NameValuePair
import com.dianping.apache.http.message.BasicNameValuePair
import com.dianping.argus.CodeArgus
import com.dianping.argus.ILogEnvProvider
import com.dianping.argus.model.GPSCoordinate
import com.dianping.atlas.appupdate.IUpdateInfo
import com.dianping.atlas.appupdate.UpdateManager
import com.dianping.core.Reporter
import com.dianping.crashreport.CrashReportManager
import com.dianping.crashreport.DefaultStrategy
import com.dianping.crashreport.init.BaseCrashReportData
import com.dianping.dataservice.http.NetworkInfoHelper
import com.dianping.dataservice.mapi.MApiServiceConfig
import com.dianping.dataservice.mapi.MApiServiceProvider
import com.dianping.dataservice.mapi.impl.DefaultMApiService
import com.dianping.horaibase.utils.DebugManager
import com.dianping.horaibase.utils.SchemaHelper
import com.dianping.horaibase.utils.appChannel
import com.dianping.horaibase.utils.imei
import com.dianping.horaibase.utils.isEnvDebug
import com.dianping.horaibase.utils.mapiService
import com.dianping.horaibase.utils.mapiUserAgent
import com.dianping.horaibase.utils.versionName
import com.dianping.horaibase.web.HoraiJSBPerformer
import com.dianping.horaibase.web.HoraiWebEnvionment
import com.dianping.jue.JUECatcher
import com.dianping.nvnetwork.NVGlobal
import com.dianping.nvnetwork.Request
import com.dianping.sharkpush.SharkPush
import com.dianping.util.AppUtils
import com.dianping.util.Log
import com.meituan.android.common.statistics.Interface.AbsEnvironment
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.StatisticsActivityLifecycleCallbacks
import com.meituan.epassport.EPassportSDK
import com.meituan.epassport.theme.EPassportTheme
import com.meituan.uuid.GetUUID
import com.sankuai.meituan.android.knb.KNBWebManager
import com.sankuai.meituan.android.knb.impl.DefaultWhiteSetImpl

import java.io.IOException
import java.io.InputStreamReader

import org.json.JSONObject

open class BaseApplication : MultiDexApplication(), JUECatcher.HandlerException,
        Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Assigned from the init block when the platform constructs the application, so it is set
         * before onCreate runs.
         */
        var instance: BaseApplication? = null

        /**
         * Throws instead of returning null, so callers past this point can treat the result as
         * present even though the declared type stays nullable.
         */
        fun instance(): BaseApplication? {
            if (instance == null) {
                throw IllegalStateException("Application has not been created")
            }
            return instance
        }

        /**
         * Runs on the main looper, so every counter decrement happens on the main thread, which is
         * also the thread that runs the lifecycle callbacks that increment them. Message 1 ends an
         * activity's life, 2 marks a pause, and 3 is the delayed form of 2.
         */
        class LifeCycleHandler(looper: Looper) : Handler(looper) {
            override fun handleMessage(msg: Message?) {
                // Message 1 drops the created-activity count and fires onApplicationStop only on
                // the transition to zero.
                if (msg?.what == 1) {
                    liveCounter--
                    if (liveCounter == 0) {
                        instance()?.onApplicationStop()
                    }
                } else if (msg?.what == 2) {
                    // the active-count decrement is deferred by 100 ms
                    sendEmptyMessageDelayed(3, 100)
                } else if (msg?.what == 3) {
                    activeCounter--
                    if (activeCounter == 0) {
                        instance()?.onApplicationPause()
                    }
                }
            }

        }

        /**
         * Both counters live in the companion, so they are shared by the handler class and the
         * lifecycle callbacks. activeCounter tracks resumed activities and liveCounter tracks
         * created ones.
         */
        var activeCounter = 0
        var liveCounter = 0

    }

    /**
     * Cached result of getMappingId, filled on the first crash-report user-info request and reused
     * afterwards.
     */
    private var MAP_ID: String? = null

    var WNS_ID = 0
        private set
    /**
     * Assigned only when strategy switch 3 is on and this is the main process, so readers must
     * check isInitialized first.
     */
    lateinit var anrCatchManager: AnrCatchManager
    var strategy = DefaultStrategy()
    /**
     * Bound to the main looper, so it can be created in a field initializer no matter which thread
     * builds the application.
     */
    val handler: LifeCycleHandler = LifeCycleHandler(Looper.getMainLooper())
    private val MAGIC_FILE_NAME = "magic"
    private val MAGIC_FILE_LEN = 32

    init {
        instance = this
    }

    /**
     * Forwarded to network, KNB, CodeArgus and crash reporting as the app identifier; subclasses
     * override it to change all of them at once.
     */
    open fun getMyAppId(): Int {
        return 99
    }

    override fun onCreate() {
        super.onCreate()
        // A debuggable build logs everything; otherwise a level of Int.MAX_VALUE filters out every
        // message. initNetwork reads this level, so it has to be set first.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            Log.LEVEL = android.util.Log.VERBOSE
        } else {
            Log.LEVEL = Int.MAX_VALUE
        }
        // Networking comes first, and the mapi service it registers is what onApplicationResume
        // and onApplicationPause later cast to DefaultMApiService.
        initNetwork()
        initCrashReport()
        initLifeCycleCallbacks()
        initLX()
        initEPassPort()
        initAppUpdate()
        // Debug tooling is switched on only after Statistics has been initialised by initLX.
        if (isEnvDebug()) {
            Statistics.enableDebug()
            DebugManager.restoreDebugEnv(applicationContext)
        }
        // initLX seeds Statistics with the current UUID, and this listener pushes any later UUID
        // change to it.
        UUidManager.addUuidChangeListener(object : UUidManager.UuidChangeListener {
            override fun onChange(uuid: String) {
                Statistics.setUUID(uuid)
            }
        })
        initKNB()
        initCodeArgus()
        Log.d("app oncreate")
    }

    private fun initKNB() {
        KNBWebManager.init(this, DefaultWhiteSetImpl(), object : KNBWebManager.ISetting {
            override fun isDebug(): Boolean {
                return DebugManager.KNB_DEBUG
            }

            override fun getWebTimeout(): Int {
                return 25000
            }

        }, HoraiJSBPerformer(), getMyAppId().toString(), getMyAppId(), HoraiWebEnvionment())
    }

    private fun initCodeArgus() {
        CodeArgus.init(this, object : ILogEnvProvider {
            override fun getNetworkType(): String {
                return ""
            }

            override fun getLatAndLng(): GPSCoordinate {
                return GPSCoordinate()
            }

            override fun getAppId(): String {
                return getMyAppId().toString()
            }

            override fun getUnionId(): String {
                return UUidManager.getUUid()
            }

            override fun getDpId(): String {
                return ""
            }

            // Joins every recorded schema with a trailing newline each, so two entries "a" and "b"
            // give "a\nb\n", and an empty list gives an empty string.
            override fun getSchemeHistory(): String {
                var schemasString = ""

                for (url in SchemaHelper.listSchemaAll) {
                    schemasString += url + "\n"
                }

                return schemasString
            }

            // Only the channel goes into the optional data sent with CodeArgus logs.
            override fun getOptionalData(): JSONObject {
                var obj = JSONObject()
                obj.put("channel", this@BaseApplication.appChannel())
                return obj
            }

        })
    }

    private fun initLX() {
        Statistics.initStatistics(this, object : AbsEnvironment() {

            override fun getCh(): String {
                return appChannel() ?: ""
            }

            override fun getLch(): String {
                return ""
            }

            override fun getAPP(): String? {
                return mapiUserAgent()
            }

            override fun getUUID(): String? {
                return UUidManager.getUUid()
            }

            override fun getLng(): String {
                return ""
            }

            override fun getLat(): String {
                return ""
            }

        })
        // Marks statistics as test traffic with "1" when the debug environment is on, and with "0"
        // otherwise.
        Statistics.updateDefaultEnvironment("is_test", if (isEnvDebug()) "1" else "0")
        Statistics.setDefaultChannelName("eco")
        Statistics.setUUID(UUidManager.getUUid())
        // Registers a second lifecycle observer for Statistics alongside the one added in
        // initLifeCycleCallbacks.
        registerActivityLifecycleCallbacks(StatisticsActivityLifecycleCallbacks())
    }

    fun initNetwork() {
        // Network debug is on exactly when onCreate chose verbose logging, that is, whenever
        // Log.LEVEL is below Int.MAX_VALUE.
        NVGlobal.setDebug(Log.LEVEL < Int.MAX_VALUE)
        // The union id callback reads UUidManager each time it is called rather than capturing a
        // value now.
        NVGlobal.init(this, getMyAppId(), WNS_ID, appChannel(), NVGlobal.UnionidCallback { UUidManager.getUUid() })
        initMapiService()
        SharkPush.init()
    }

    fun initMapiService() {
        // A DefaultMApiService subclass whose transferRequest currently returns the parent's
        // result unchanged, leaving one place to adjust outgoing requests.
        val mapiService = object : DefaultMApiService(this@BaseApplication) {
            override fun transferRequest(request: Request?): Request {
                //可以统一修改request参数
                var req = super.transferRequest(request)

                return req
            }
        }

        MApiServiceConfig.config(object : MApiServiceProvider {
            override fun token(): String {
                return EPassportSDK.getInstance().getToken(this@BaseApplication)
            }

            override fun newToken(): String {
                return ""
            }

            override fun unionid(): String {
                return UUidManager.getUUid()
            }

            // Rebuilt on each call, so a login token that changes after startup appears in the
            // next request. The free-login header is always sent and holds an empty value unless
            // isFreeLogged is true.
            override fun defaultHeaders(): MutableList<NameValuePair> {

                val headers = mutableListOf<NameValuePair>()
                headers.add(BasicNameValuePair("User-Agent", mapiUserAgent()))
                headers.add(BasicNameValuePair("pragma-os", mapiUserAgent()))
                headers.add(BasicNameValuePair("pragma-device", imei()))
                headers.add(BasicNameValuePair("pragma-uuid", UUidManager.getUUid()))
                if (isFreeLogged()) {
                    headers.add(BasicNameValuePair("pragma-freelogintoken", getFreeLoginToken()))
                } else {
                    headers.add(BasicNameValuePair("pragma-freelogintoken", ""))
                }
                headers.add(BasicNameValuePair("pragma-token", EPassportSDK.getInstance().getToken(this@BaseApplication)))
                headers.add(BasicNameValuePair("pragma-shopid", getShopId()))
                headers.add(BasicNameValuePair("pragma-bluetoothdeviceid", getBlueToothDeviceId()))
                headers.add(BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"))
                return headers
            }
        })
        HoraiServiceManager.initMapiService(mapiService)

    }

    fun initCrashReport() {
        CrashReportManager.initialize(this@BaseApplication, object : BaseCrashReportData() {
            override fun getSchemas(): String {
                var schemasString = ""

                for (url in SchemaHelper.listSchemaAll) {
                    schemasString += url + "\n"
                }

                return schemasString
            }

            override fun getAppId(): String {
                return getMyAppId().toString()
            }

            override fun isDebug(): Boolean {
                return isEnvDebug()
            }

            // Any exception while building the object is swallowed, so the report still carries
            // whichever fields were added before the failure.
            override fun getUserInfo(): JSONObject {
                val userInfo = JSONObject()
                try {
                    if (MAP_ID == null) {
                        MAP_ID = getMappingId(this@BaseApplication)
                    }
                    userInfo.put("mapId", MAP_ID)
                    userInfo.put("uuId", UUidManager.getUUid())
                    userInfo.put("user-agent", mapiUserAgent())
                    userInfo.put("deviceid", imei())
                    userInfo.put("token", EPassportSDK.getInstance().getToken(this@BaseApplication))
                    userInfo.put("network", NetworkInfoHelper(instance()).getNetworkInfo())
                } catch (e: Exception) {
                }
                return userInfo
            }
        })
        // Crash catching is registered only when strategy switch 1 is on, and it reports through
        // CrashReportManager with the same type number 1.
        if (strategy.isSwitcherOn(1)) {
            JUECatcher().register(this, this, object : Reporter {
                override fun report(thread: Thread, crashMsg: String?) {
                    CrashReportManager.sendCrash(1, crashMsg, thread.getName())
                }
            })
        }
        // ANR catching needs switch 3 and the main process. Each report is sent as type 3, and
        // onApplicationResume and onApplicationPause resume and pause the catcher under the same
        // switch.
        if (strategy.isSwitcherOn(3) && AppUtils.isMainProcess(applicationContext)) {
            anrCatchManager = AnrCatchManager()
            anrCatchManager?.register(applicationContext, "com.dianping.horai", object : Reporter {
                override fun report(thread: Thread, crashMsg: String?) {
                    CrashReportManager.sendCrash(3, crashMsg, thread.getName())
                }
            })
            anrCatchManager?.startAnrCatch()
        }
    }

    /**
     * Reads the first MAGIC_FILE_LEN characters of the "magic" asset in a single read. A short
     * read, end of stream or an IOException all yield "read-map-id-failed".
     */
    private fun getMappingId(context: Context): String {
        var mappingId = ""
        try {
            val stream = context.getAssets().open(MAGIC_FILE_NAME)
            val input = InputStreamReader(stream)
            val buf = CharArray(MAGIC_FILE_LEN)
            // read may return fewer than 32 characters, or -1; only a read that fills all 32 slots
            // is accepted.
            mappingId = if (MAGIC_FILE_LEN == input.read(buf)) String(buf) else "read-map-id-failed"
        } catch (e: IOException) {
            e.printStackTrace()
            mappingId = "read-map-id-failed"
        }

        return mappingId
    }

    /**
     * Registers this object for the lifecycle callbacks below, which maintain the two shared
     * counters.
     */
    public fun initLifeCycleCallbacks() {
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    /**
     * The decrement is posted rather than done here, so it runs after any increments already
     * queued on the main thread.
     */
    override fun onActivityDestroyed(activity: Activity?) {
        handler.sendEmptyMessage(1)
    }

    /**
     * Statistics page events follow the activity's start and stop.
     */
    override fun onActivityStarted(activity: Activity?) {
        Statistics.startEvent(activity)
    }

    override fun onActivityStopped(activity: Activity?) {
        Statistics.quitEvent(activity)
    }

    /**
     * Post-increment compares the old value, so only the first created activity, when the count
     * goes from 0 to 1, triggers onApplicationStart.
     */
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        if (liveCounter++ == 0) {
            onApplicationStart()
        }
    }

    override fun onActivityPaused(activity: Activity?) {
        // Switching from activity A to B pauses A, whose decrement arrives 100 ms later, and
        // resumes B at once, which raises the count from 1 to 2. The delayed decrement then leaves
        // 1, so neither onApplicationPause nor onApplicationResume fires.
        handler.sendEmptyMessage(2)
    }

    /**
     * Only the resume that lifts the active count from 0 calls onApplicationResume.
     */
    override fun onActivityResumed(activity: Activity?) {
        if (activeCounter++ == 0) {
            onApplicationResume()
        }
        // Records the intent's data URI, or the activity class name when the intent carries no
        // data, in the schema history that crash reports and CodeArgus logs read.
        var deepLinkJson =
                activity?.intent?.dataString ?: activity!!.javaClass.name
        SchemaHelper.putUrlSchemaOnShow(deepLinkJson)
    }

    fun onApplicationStart() {

    }

    /**
     * Called when the first activity is resumed while none are active. The cast assumes
     * mapiService() returns a DefaultMApiService, and any other type would throw
     * ClassCastException.
     */
    fun onApplicationResume() {
        NVGlobal.setBackgroundMode(false)
        (mapiService() as DefaultMApiService).setBackgroundMode(false)

        // The initialization check keeps this from reading anrCatchManager when it was never
        // assigned at startup.
        if (strategy.isSwitcherOn(3) && this::anrCatchManager.isInitialized) {
            anrCatchManager?.resumeAnrCatch()
        }
    }

    fun onApplicationStop() {

    }

    /**
     * Runs from the handler once the delayed decrement brings the active count to zero, mirroring
     * onApplicationResume.
     */
    fun onApplicationPause() {

        NVGlobal.setBackgroundMode(true)
        (mapiService() as DefaultMApiService).setBackgroundMode(true)

        if (strategy.isSwitcherOn(3) && this::anrCatchManager.isInitialized) {
            anrCatchManager?.pauseAnrCatch()
        }
    }

    /**
     * Answers JUECatcher.HandlerException with true only when running in the main process on the
     * main thread.
     */
    override fun handlerExceptionAble(): Boolean {
        return AppUtils.isMainProcess(this) && Looper.myLooper() === Looper.getMainLooper()
    }

    fun initEPassPort() {
        val builder = EPassportTheme.Builder()
        // The theme passed to the passport SDK takes its colour and button background from this
        // app's resources.
        builder.themeColor(R.color.cancel_text_color).buttonDrawable(R.drawable.login_button_bg)
        EPassportSDK.getInstance().install(this, builder.build(), object : EPassportSDK.IRequiredParams {
            override fun getAppSecret(): String {
                return "YOUR_APP_SECRET"
            }

            override fun getUUID(): String {
                return GetUUID.getInstance().getUUID(this@BaseApplication)
            }

            override fun getAppVersion(): String {
                return versionName() ?: ""
            }

            override fun getAppKey(): String {
                return "YOUR_APP_KEY"
            }

            override fun getFingerPrint(): String {
                return ""
            }

            override fun getLogDebug(): Boolean {
                return false
            }

            override fun getBizServicePhone(): String {
                return ""
            }

            override fun getBgSource(): Int {
                return 1
            }

            override fun getPartType(): Int {
                return 0
            }
        })
    }

    /**
     * Each getter reads AppVersionConfigHelper at the moment UpdateManager asks, so values updated
     * after startup are picked up.
     */
    private fun initAppUpdate() {
        UpdateManager.init(this, object : IUpdateInfo {
            override fun getRemoteVersionName(): String {
                return AppVersionConfigHelper.versionName
            }

            override fun getRemoteVersionCode(): Int {
                return AppVersionConfigHelper.versionCode
            }

            override fun getRemoteVersionNote(): String {
                return AppVersionConfigHelper.versionNote
            }

            override fun getRemoteUrl(): String {
                return AppVersionConfigHelper.downloadUrl
            }

            override fun getDownloadFileSha1(): String {
                return AppVersionConfigHelper.downloadFileSha1
            }

            override fun forceUpdate(): Boolean {
                return AppVersionConfigHelper.forceUpdate
            }

            override fun getExpiredVersionCode(): Int {
                return AppVersionConfigHelper.expiredVersionCode
            }

            override fun getAppName(): String {
                return resources.getString(R.string.app_name)
            }

            override fun getAppLogo(): Int {
                return R.drawable.notification_white_icon
            }

            override fun getAppWhiteLogoForL(): Int {
                return R.drawable.notification_white_icon
            }

        })
    }

    open fun getShopId(): String {
        return ""
    }

    open fun getBlueToothDeviceId(): String {
        return ""
    }

    open fun isFreeLogged(): Boolean {
        return false
    }

    open fun getFreeLoginToken(): String {
        return ""
    }

}
