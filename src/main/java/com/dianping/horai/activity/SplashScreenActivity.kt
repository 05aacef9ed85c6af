/*
 * Runs the launch splash screen: it holds startup behind a privacy agreement, then sends the user
 * to a new-version page, an optional timed advertisement, or the queue or login screens. onCreate
 * always builds the layout first. It then calls onCreateNext either directly or from the privacy
 * dialog's agree callback. onCreateNext builds a Runnable and posts it on the main-looper handler
 * after 1500 ms; getAdInfo may cancel it and repost it at 5000 ms while an ad with a countdown is
 * shown. Every route out calls finish, and onDestroy clears any pending runnable and the timer.
 */
package com.dianping.horai.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.dianping.horai.HoraiApplication
import com.dianping.horai.R
import com.dianping.horai.base.HoraiInitApp
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWAdvertisingDetail
import com.dianping.horai.base.utils.ImageLoadUtils
import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.getScreenConfig
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.getUriScheme
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.isDebug
import com.dianping.horai.base.utils.isSameDate
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.base.utils.versionName
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.web.HoraiWebActivity
import com.dianping.horai.common.addShopIdToQueueInfo
import com.dianping.horai.common.getAppConfig
import com.dianping.horai.fragment.HoraiPrivacyDialog
import com.dianping.horai.login.checkLogined
import com.dianping.horai.login.commonLogin
import com.meituan.android.common.statistics.Statistics
import com.meituan.metrics.Metrics
import kotlinx.android.synthetic.main.activity_splash_screen.*

class SplashScreenActivity : BaseHoraiActivity() {
    // These request codes tell onActivityResult whether the debug screen or the ad web page
    // returned.
    val REQUEST_DEBUG = 1
    val REQUEST_ADV_WEB = 258

    // Set both by the runnable and by the first callback passed to getAppConfig.
    var isLoadAppConfig = false
    // Compared against the stored "sp_version" to detect the first launch after an install or
    // upgrade.
    var versionCode: Int = 0
    // Only assigned in onCreateNext, so it stays uninitialized while the privacy dialog is
    // waiting.
    lateinit var runnable: Runnable
    var time: CountDownTimer? = null
    var advDetail: OQWAdvertisingDetail? = null
    val handler = Handler(Looper.getMainLooper())

    override fun pageName(): String {
        return "horai_splash"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateNormal()
        if (!AppContext.hasAgreePrivate){
            val dialog = HoraiPrivacyDialog.newInstance()
            dialog.setNextStepClickCallback(object : HoraiPrivacyDialog.OnNextStepClickCallback{
                override fun onClick(agree: Boolean) {
                    if (agree) {
                        AppContext.hasAgreePrivate = true
                        AppContext.setPrivateAgreeStatus(AppContext.hasAgreePrivate)
                        // The order matters: the agreement is persisted, then the display and
                        // application are initialized, and only then does the splash flow start.
                        this@SplashScreenActivity.setPresentationDisplay()
                        val application = HoraiInitApp.getApplication() as HoraiApplication
                        application.applicationInitNormal()
                        onCreateNext()
                    } else {
                        finish()
                        // Declining ends the whole process, not just this screen.
                        System.exit(0)
                    }
                }
            })
            // Allowing state loss keeps the commit from throwing if the activity state has already
            // been saved.
            supportFragmentManager.beginTransaction().add(dialog,"permission_dialog").commitAllowingStateLoss()
        } else {
           onCreateNext()
        }
    }

    private fun onCreateNormal() {
        supportActionBar?.hide()
        setContentView(R.layout.activity_splash_screen)
        if (isDebug()) {
            debug.visibility = View.VISIBLE
        } else {
            debug.visibility = View.GONE
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun onCreateNext() {
        AppContext.getInstance().initScreenConfig(app())
        val info = this@SplashScreenActivity.application.packageManager.getPackageInfo(this@SplashScreenActivity.application.packageName, 0)
        versionCode = info.versionCode
        versionName.text = "V" + versionName()
        // 适配小屏
        requestedOrientation = if (!isBigScreen()) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // Reports "2" for big screens and "1" otherwise.
        Statistics.updateDefaultEnvironment("screen_mode", if (isBigScreen()) "2" else "1")
        debug.setOnClickListener {
            // Stops the pending navigation while the debug screen is open; onActivityResult posts
            // it again.
            handler.removeCallbacks(runnable)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getUriScheme() + "debug"))
            startActivityForResult(intent, REQUEST_DEBUG)
        }
        runnable = Runnable {
            isLoadAppConfig = true
            // Example: stored 0 (fresh install) and versionCode 12 do not match, so
            // addShopIdToQueueInfo is skipped, 12 is stored, and "newfun" opens. Stored 11 (an
            // upgrade) takes the same branch but also calls addShopIdToQueueInfo.
            val lastUseVersion = PreferencesUtils.getInt(app(), "sp_version", 0)
            if (lastUseVersion == versionCode) {
                startNext()
            } else {
                if (lastUseVersion != 0) addShopIdToQueueInfo()
                PreferencesUtils.putInt(app(), "sp_version", versionCode)
                // Stamping today here means no ad is shown later on the same day.
                PreferencesUtils.putLong(app(), "sp_last_advert", currentTimeMillis())
                startActivity("newfun")
                finish()
            }
        }
        ShopConfigManager.getInstance() // 初始化 ShopConfigManager
        getAdInfo()
        advImage.setOnClickListener {
            // Taps only open the ad when it is marked to show in the app; otherwise the countdown
            // continues.
            if (advDetail != null && advDetail!!.showInApp) {
                LogClick(this, "queue_advertisement_page", "queue_advertisement_page_skip")
                handler.removeCallbacks(runnable)
                val intent = Intent(this, HoraiWebActivity::class.java)
                intent.putExtra("url", advDetail?.adRealUrl)
                intent.putExtra("titleName", advDetail?.adText)
                startActivityForResult(intent, REQUEST_ADV_WEB)
            }
        }
        advTimeTextView.setOnClickListener {
            // Skipping finishes right away; the runnable that is still pending is removed in
            // onDestroy.
            startNext()
        }
        handler.postDelayed(runnable, 1500)
    }

    private fun getAdInfo() {
        // Read before the request, so the date check uses the time of the previous ad.
        val lastTime = PreferencesUtils.getLong(app(), "sp_last_advert", 0)
        addAutoAbortRequest(getAppConfig({ isLoadAppConfig = true }, { detail: OQWAdvertisingDetail? ->
            val lastUseVersion = PreferencesUtils.getInt(app(), "sp_version", 0)
            // An ad is only shown on a launch that is not an upgrade and only when no ad was shown
            // today.
            if (lastUseVersion == versionCode && !isSameDate(lastTime)) {
                // With no picture, the default 1500 ms runnable stays in place.
                if (TextUtils.isEmpty(detail?.picUrl)) return@getAppConfig
                LogView(this, "queue_advertisement_page")
                advDetail = detail
                // Replaces the 1500 ms wait with 5000 ms so the ad stays on screen for the full
                // countdown.
                handler.removeCallbacks(runnable)
                advLayout.visibility = View.VISIBLE
                ImageLoadUtils.loadImageWithUri(app(), advImage, detail?.picUrl)
                handler.postDelayed(runnable, 5000)
                time = object : CountDownTimer(5000, 1000) {
                    @SuppressLint("SetTextI18n")
                    override fun onTick(millisUntilFinished: Long) {
                        // Ticks can still arrive after finish has been called, so they are ignored
                        // then.
                        if (isFinishing) return
                        // Integer division truncates, so for example 3999 ms shows "3 跳过".
                        val second = millisUntilFinished / 1000
                        advTimeTextView.text = "$second 跳过"
                    }

                    override fun onFinish() {

                    }
                }
                time?.start()
                PreferencesUtils.putLong(app(), "sp_last_advert", currentTimeMillis())
            }
        }))
    }

    private fun startNext() {
        val shopConfigManager: ShopConfigManager = ShopConfigManager.getInstance()
        // Client login is checked first, then a missing login, which routes through the login flow
        // toward the queue schema.
        if (shopConfigManager.isClientLogin) {
            startActivity("queueclient")
        } else if (!checkLogined()) {
            commonLogin(this, getScreenConfig().QueueSchema())
        } else {
            Statistics.updateDefaultEnvironment("poi_id", getShopId().toString())
            ShopConfigManager.getInstance().loadShopConfig()
            startActivity(getScreenConfig().QueueSchema())
        }
        // Finishes in every branch so the splash is not left on the back stack.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_DEBUG) {
            // When the debug screen returns, the normal 1500 ms delay starts again.
            handler.postDelayed(runnable, 1500)
        } else if (requestCode == REQUEST_ADV_WEB) {
            // When the ad page closes, the app moves on without waiting.
            startNext()
        }
    }

    override fun onResume() {
        super.onResume()
        // Records a launch step; the collected steps are reported once the window first gains
        // focus.
        Metrics.getInstance().recordLaunchStep("splash_resume")
    }

    override fun onDestroy() {
        // runnable is only set once the privacy agreement has been accepted
        if (::runnable.isInitialized) {
            handler.removeCallbacks(runnable)
        }
        // Cancels the countdown so no more ticks update the view after destruction.
        if (time != null) {
            time!!.cancel()
            time = null
        }
        super.onDestroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            Metrics.getInstance().recordLaunchStep("window_focus").reportLaunchSteps()
        }
    }
}
