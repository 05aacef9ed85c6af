/*
 * Starts the app process, but defers all SDK setup until the user has agreed to the privacy terms.
 * Once they have, it wires networking, accounts, metrics, crash reporting, push and leak detection
 * through the staged callbacks of EdMobileAppCompat. The companion holds the single instance
 * assigned in the constructor, which later steps cast to Application or Context. onCreate
 * registers the application with the init helpers, reads the stored agreement flag, and runs
 * applicationInitNormal only when that flag is true. The resume and pause hooks touch the network
 * layer only after agreement, switching background mode on both NVGlobal and the MApi service.
 */
package com.dianping.horai

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.support.multidex.MultiDexApplication
import com.dianping.dataservice.mapi.impl.DefaultMApiService
import com.dianping.edmobile.base.IEnvironment
import com.dianping.edmobile.base.app.EdMobileAppCompat
import com.dianping.edmobile.base.app.IApplicationLifecycle
import com.dianping.edmobile.base.debug.DebugManager
import com.dianping.edmobile.base.mapi.BaseMAPIServiceManager
import com.dianping.horai.base.HoraiInitApp
import com.dianping.horai.login.HoraiAccountProvider
import com.dianping.horai.login.HoraiEPassportSDKManager
import com.dianping.horai.base.IEnvironmentImpl
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.UUidManager
import com.dianping.horai.base.utils.initHoraiApp
import com.dianping.horai.base.utils.isDebug
import com.dianping.horai.base.utils.shopId
import com.dianping.horai.base.utils.updateStatisticsEnv
import com.dianping.horai.desk.DeskLifeManager
import com.dianping.horai.localconnect.LocalConnectLifeManager
import com.dianping.horai.localservice.LocalLifeManager
import com.dianping.horai.manager.ServiceLifeManager
import com.dianping.horai.nextmodule.NextModuleLifeManager
import com.dianping.horai.printdecoder.PrintDecoder
import com.dianping.networklog.Logan
import com.dianping.nvnetwork.NVGlobal
import com.dianping.sharkpush.SharkPush
import com.dianping.util.AppUtils
import com.dianping.util.Log
import com.meituan.android.common.sniffer.IEnvGetter
import com.meituan.android.common.sniffer.Sniffer
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.yoda.plugins.FingerPrintHook
import com.meituan.android.yoda.plugins.NetEnvHook
import com.meituan.android.yoda.plugins.YodaPlugins
import com.meituan.crashreporter.CrashReportListener
import com.meituan.crashreporter.CrashReporter
import com.meituan.metrics.Metrics
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager
import com.squareup.leakcanary.LeakCanary
import com.sankuai.meituan.android.knb.KNBWebManager
import android.text.TextUtils
import org.json.JSONObject

class HoraiApplication : MultiDexApplication(), IApplicationLifecycle {

    /**
     * Assigned during construction, so instance is non-null before onCreate runs; a null there
     * would make each `as Application` cast throw.
     */
    init {
        instance = this
    }

    override fun onApplicationStart() {}

    override fun onApplicationStop() {
        HoraiInitApp.getInstance().release()
    }

    override fun onApplicationResume() {
        // The MApi service is only registered in initAll, which runs after agreement, so without
        // agreement these calls are skipped entirely.
        if (AppContext.hasAgreePrivate) {
            NVGlobal.setBackgroundMode(false)
            (HoraiServiceManager.mapiService() as DefaultMApiService).setBackgroundMode(false)
        }
    }

    override fun onApplicationPause() {
        if (AppContext.hasAgreePrivate) {
            NVGlobal.setBackgroundMode(true)
            (HoraiServiceManager.mapiService() as DefaultMApiService).setBackgroundMode(true)
        }
    }

    override fun onCreate() {
        super.onCreate()

        HoraiInitApp.setApplication(instance as Application)
        AppContext.setApplication(instance as Application)

        // Cached in AppContext so the resume and pause hooks apply the same gate as onCreate.
        AppContext.hasAgreePrivate = (AppContext.getPrivateAgreeStatus())
        if (AppContext.hasAgreePrivate) {
            applicationInitNormal()
        }
    }

    /**
     * Runs the staged SDK setup, whose callback order is decided by EdMobileAppCompat. It then
     * records launch events, sets up crash reporting and finally installs LeakCanary.
     */
    fun applicationInitNormal() {
        EdMobileAppCompat.onCreate(instance as Application, IEnvironmentImpl.getEnvironment() as IEnvironment?,
            object : EdMobileAppCompat.OnCreateApplication {
                override fun calledBeforeAll() {
                    // Kotlin evaluates the infix `and` before `!=`, so this tests the manifest
                    // debuggable bit: debuggable builds get level 2, other builds get
                    // Int.MAX_VALUE.
                    if (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
                        Log.LEVEL = 2
                    } else {
                        Log.LEVEL = Int.MAX_VALUE
                    }

                    // Both HoraiInitApp classes, from two packages, plus AppContext get the
                    // application before any other stage runs.
                    HoraiInitApp.setApplication(instance as Application)
                    com.dianping.horai.initapplication.HoraiInitApp.setApplication(instance as Application)
                    AppContext.setApplication(instance as Application)
                }

                override fun initAll() {
                    // Registered first in initAll; the resume and pause hooks later cast this same
                    // service to DefaultMApiService.
                    HoraiServiceManager.initMapiService(BaseMAPIServiceManager.mapiService())
                    HoraiAccountManager.getInstance().setAccount(HoraiAccountProvider())

                    val horaiInit: HoraiInitApp = HoraiInitApp.getInstance()
                    horaiInit.init(instance as Application)
                    // Only calls getInstance on each lifecycle manager.
                    initService()
                    SharkPush.init()
                }

                override fun initMainProcess() {
                    EdMobileAppCompat.initLx()
                    EdMobileAppCompat.initEpassPort()
                    HoraiEPassportSDKManager.init()

                    // Keeps the push union id and the Statistics UUID in step on every change.
                    // Statistics reads UUidManager.getUUid() rather than the callback argument.
                    UUidManager.addUuidChangeListener(object : UUidManager.UuidChangeListener {
                        override fun onChange(uuid: String) {
                            SharkPush.updateUnionid(uuid)
                            Statistics.setUUID(UUidManager.getUUid())
                        }

                    })
                    EdMobileAppCompat.initKnb()

                    Metrics.setLogEnable(true)
                    IEnvironmentImpl.initMetricx()
                    EdMobileAppCompat.initMetric()
                    initYoda()
                    PrintDecoder.init()

                    //init Sniffer
                    initSniffer()
                }

                override fun calledAfterAll() {}
            }, this)

        // The start event is written only in the main process; it is paired with the completion
        // event written after crash reporting is set up.
        if (AppUtils.isMainProcess(instance as Context)) {
            Statistics.getChannel().writeModelView("horai_launch", "horai_start", HashMap<Any, Any>())
        }
        // These steps run after every EdMobileAppCompat stage has returned.
        updateStatisticsEnv()
        initHoraiApp(this)
        HoraiInitApp.getInstance().addIService(HoraiAppService())
        CrashReporter.getInstance()
            .init(instance as Context, IEnvironmentImpl.getEnvironment().getCrashReporterConfig())

        // On a successful report carrying both a loganId and a crashTime, Logan is initialised and
        // handed the first ten characters of crashTime together with the id. Any exception,
        // including one from a crashTime shorter than ten characters, is swallowed by the catch.
        CrashReporter.setReportListener(object : CrashReportListener {
            override fun onSuccess(jsonObject: JSONObject?) {
                try {
                    jsonObject?: return
                    val loganId: String = jsonObject.optString("loganId")
                    val crashTime: String = jsonObject.optString("crashTime")
                    if (!TextUtils.isEmpty(loganId) && !TextUtils.isEmpty(crashTime)) {
                        Logan.init(instance, 99)
                        Logan.s(arrayOf(crashTime.substring(0, 10)), loganId)
                    }
                } catch (e: Throwable) {
                }
            }


            override fun onError() {}
        })

        if (AppUtils.isMainProcess(instance as Context)) {
            Statistics.getChannel()
                .writeModelView("horai_launch", "horai_start_complete", HashMap<Any, Any>())
            MetricsActivityLifecycleManager.logAction("application_createEnd")
        }

        //内存监控分析工具
        if (LeakCanary.isInAnalyzerProcess(this as Context)) {
            return
        }
        LeakCanary.install(this)

    }

    private fun initService() {
        LocalLifeManager.getInstance()
        ServiceLifeManager.getInstance()
        LocalConnectLifeManager.getInstance()
        DeskLifeManager.getInstance()
        NextModuleLifeManager.getInstance()
    }

    /**
     * The fingerprint is fetched from the KNB web environment on each request. The net env hook
     * returns 5 when the EPassport env is 1, and 1 otherwise.
     */
    private fun initYoda() {
        YodaPlugins.getInstance().registerFingerPrintHook(object : FingerPrintHook() {
            override fun requestfingerPrint(): String {
                val environment = KNBWebManager.getEnvironment()
                return environment.fingerprint
            }
        }).registerNetEnvHook(object : NetEnvHook() {
            override fun getNetEnv(): Int {
                return if (DebugManager.getEPassportEnv() == 1) 5 else 1
            }
        })
    }

    /**
     * Sniffer debug mode follows isDebug(). The user id it reports is the current shopId as a
     * string, and the city id is always "-1".
     */
    private fun initSniffer() {
        Sniffer.setDebugMode(isDebug())
        Sniffer.init(this as Context, object : IEnvGetter {
            override fun getUserId(): String {
                return shopId.toString()
            }

            override fun getCityId(): String {
                return "-1"
            }
        })
    }

    companion object {

        /**
         * Set from the constructor and never cleared by the code shown.
         */
        var instance: HoraiApplication? = null

        /**
         * Throws IllegalStateException before construction; otherwise returns the instance, though
         * still typed as nullable.
         */
        fun instance(): HoraiApplication? {
            if (null == instance) {
                throw IllegalStateException("Application has not been created")
            }
            return instance
        }
    }
}
