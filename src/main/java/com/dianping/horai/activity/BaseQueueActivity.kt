/*
 * Runs the shared screen logic for a queue activity whose concrete subclass supplies the layout,
 * action bar, menu, red-point refresh, config handling and update handling. onCreate sets the
 * layout, checks permissions, builds the views, embeds the queue fragment, registers for table
 * callbacks and EventBus events, then defers the first-open tip and the printer and audio prompts
 * until the main thread is idle. Each onResume schedules getConfig and refreshWifi on idle:
 * getConfig fetches all shop info, and on success shows the daily ad, syncs the multi-login flag,
 * and passes version and config data to the subclass. EventBus events drive the broadcast banner,
 * the message red point and notifications. onDestroy syncs once and unregisters both listeners.
 */
package com.dianping.horai.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.dianping.horai.base.HoraiInitApp
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.constants.CustomVoiceDownloadEvent
import com.dianping.horai.base.constants.MediaBroadcastEvent
import com.dianping.horai.base.constants.MessageEventData
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.manager.redpoint.RedPointManager
import com.dianping.horai.base.mapimodel.OQWPosVersion
import com.dianping.horai.base.mapimodel.OQWQueueVersionMsg
import com.dianping.horai.base.mapimodel.OQWShopConfigDetail
import com.dianping.horai.base.mapimodel.OQWShopInfoAllResponse
import com.dianping.horai.base.service.MakeZeroService
import com.dianping.horai.base.utils.ActivityUtils
import com.dianping.horai.base.utils.DateUtils
import com.dianping.horai.base.utils.IdleHandler
import com.dianping.horai.base.utils.NotificationUtils
import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.base.utils.UserTakeNumUtil
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.checkPermissions
import com.dianping.horai.base.utils.getREQUEST_CODE_PERMISSION
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.getUriScheme
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.fragment.shortToast
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.common.getShopAllInfo
import com.dianping.horai.common.updatemultilogincfg
import com.dianping.horai.fragment.BroadcastListSideFragment
import com.dianping.horai.fragment.QueueMainFragment
import com.dianping.horai.localservice.QueueDataService
import com.dianping.horai.localservice.SyncManager
import com.dianping.horai.manager.BluetoothAudioManager
import com.dianping.horai.view.AdPopupView
import com.dianping.horai.view.AudioConnectTipDialog
import com.dianping.horai.view.OpenTipDialog
import com.dianping.horai.view.TakeNumView
import com.meituan.metrics.speedmeter.MetricsSpeedMeterTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses must implement the abstract hooks below; initView calls initQueueActionBar and
 * initHoraiMenuPopup, and getConfig's success path calls onAppUpdateHandler and onConfigRefresh.
 */
abstract class BaseQueueActivity() : BaseHoraiActivity(),
    TableDataService.OnTableDataListener {



    /**
     * Assigned only in initView; onTableUpdate and onResume use it unchecked, while the config
     * callback guards it with isInitialized.
     */
    lateinit var takeNumFragment : TakeNumView
    /**
     * Created lazily by showAd the first time it gets a non-null url, then reused so isShowing can
     * be checked across calls.
     */
    lateinit var adPopup : AdPopupView

    var queueFragment: QueueMainFragment? = null
    /**
     * Read from the launch intent in checkIfFirstOpen; when true, the printer and audio prompts
     * stay silent so they don't cover the first-open tip.
     */
    var firstOpen = false
    /**
     * Keeps repeated calls from stacking several warning dialogs; cleared by either button.
     */
    private var isShowingEmptyQueueDialog = false



    /**
     * Holds the config retry dialog so a second load failure reuses the check instead of opening a
     * new one.
     */
    var mDialog: CommonDialog?= null

    /**
     * True until the first onResume, so the page-speed report is sent once per activity instance.
     */
    private var isCreate = true
    private var task: MetricsSpeedMeterTask? = null
    protected var menuDialog: BroadcastListSideFragment? = null

    abstract fun layoutId(): Int

    /**
     * The speed-meter task is created before super.onCreate so the measured time covers layout
     * inflation; if creation throws, task stays null and no report is sent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // 启动页面测速任务
            Log.d("metricxx","start create queue page")
            task =  MetricsSpeedMeterTask.createPageSpeedMeterTask(this)
        } catch (e: Exception) {
        }

        super.onCreate(savedInstanceState)
        setContentView(layoutId())

        checkPermissions(this, getREQUEST_CODE_PERMISSION()) // 检查权限

        // Cleared on every create; getConfig only uploads the multi-login setting while this stays
        // false.
        ShopConfigManager.getInstance().isClientLogin = false
        initView()
        // initView runs first so takeNumFragment exists before onResume touches it.
        initFragment()

        TableDataService.getInstance().registerListener(javaClass, this)
        EventBus.getDefault().register(this)

        // Inside this runnable the order matters: checkIfFirstOpen sets firstOpen, which both
        // prompt methods that follow read.
        IdleHandler.handle(Runnable {
            Log.d("metricxx","create queue done")

            checkIfFirstOpen()
            showConnectPrinterDialog()
            showConnectAudioDialog()
            UserTakeNumUtil.getInstance().init()
        })
    }




    override fun onTableInit() {

    }

    /**
     * Calls the take-number view's onResume to redraw it from the updated table data.
     */
    override fun onTableUpdate() {
        takeNumFragment.onResume()
    }


    internal fun uploadMultiLoginCfg() {
        addAutoAbortRequest(updatemultilogincfg())
    }

    private fun checkIfFirstOpen() {

        firstOpen = intent.getBooleanExtra("first_open", false)

        if (firstOpen) {
            val dialog = OpenTipDialog(this)

            try {
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }



    abstract fun onConfigRefresh(config: OQWShopConfigDetail?)


    /**
     * Cancel closes the activity, and Retry calls getConfig again, which may reopen this dialog if
     * the load fails again.
     */
    private fun retryDialog() {
        if (mDialog !=null){
            if (mDialog!!.isShowing){
                return
            }
        }

        mDialog = CommonDialog(this)
        mDialog?.setContent("门店配置加载失败，请重试")
        mDialog?.setCanceledOnTouchOutside(false)
        mDialog?.setCancelButton("退出"
        ) {
            mDialog?.dismiss()
            finish()
        }
        mDialog?.setConfirmButton("重试"
        ) {
            mDialog?.dismiss()
            getConfig()
        }
        mDialog?.show()
    }

    /**
     * Returns at once under free login. The progress dialog appears only when no config is cached,
     * so a refresh with cached data runs silently.
     */
    fun getConfig() {

        if (HoraiAccountManager.getInstance().isFreeLogin) {
            return
        }

        if (!ShopConfigManager.getInstance().hasShopConfig()) {
            showProgressDialog("配置加载中...")
        }
        addAutoAbortRequest(getShopAllInfo({ aBoolean ->
            dismissProgressDialog()

            // Retry is offered only when there is still no config and the callback flag is true;
            // with a cached config a failure is ignored.
            if ((!ShopConfigManager.getInstance().hasShopConfig()) && aBoolean) {
                retryDialog()
            }


        }, { shopInfoAllResponse: OQWShopInfoAllResponse ->

            EventBus.getDefault().post("get_shop_config_success")

            // The ad, the multi-login sync and the subclass callbacks are deferred to idle time,
            // while the progress dialog is dismissed right away on the UI thread.
            IdleHandler.handle(Runnable {

                showAd(shopInfoAllResponse.oQWShopConfigDetail.queueAppStartAd, shopInfoAllResponse.oQWShopConfigDetail.queueAppStartAdLink)

                if (shopInfoAllResponse.oQWShopConfigDetail.isMultiLoginOpen == 1) {
                    // Example: server sends 1, local value 0, not a client login, so local becomes
                    // 1 and one upload is sent; later responses find local already 1 and skip the
                    // upload.
                    if (ShopConfigManager.getInstance().configDetail.isMultiLoginOpen != 1 && !ShopConfigManager.getInstance().isClientLogin) {
                        ShopConfigManager.getInstance().configDetail.isMultiLoginOpen = 1
                        uploadMultiLoginCfg()
                    }
                }

                onAppUpdateHandler(shopInfoAllResponse.oQWQueueVersionMsg, shopInfoAllResponse.oQWPosVersion)
                onConfigRefresh(shopInfoAllResponse.oQWShopConfigDetail)

            })

            runOnUiThread {
                dismissProgressDialog()
                if (this::takeNumFragment.isInitialized) {

                    takeNumFragment.onResume()
                }
            }
        }))

    }

    /**
     * Shows the start ad at most once per day by comparing the stored date string with today's
     * date. For example, a stored date equal to today skips the ad. The date is saved only after
     * the popup is actually anchored, so a missing action bar leaves the next call free to try
     * again.
     */
    fun showAd(url: String?, link: String?) {

        // 开屏广告依赖后台下发的门店配置
        if (url!=null){


            val lastAdShowDate = PreferencesUtils.getString(app(), "lastAdShowDate", "")
            val currentDate = DateUtils.getCurrentDate()


            if (!this::adPopup.isInitialized){
                adPopup = AdPopupView(this)
            }
            val isShowing = adPopup.isShowing

            if (lastAdShowDate.equals(currentDate).not() && !isShowing && !TextUtils.isEmpty(url)) {
                adPopup.setAdInfo(url)
                adPopup.setOnAdClickListener(View.OnClickListener {

                    if (link == null) return@OnClickListener

                    // http and https links match case-insensitively and open the web page; the app
                    // scheme must match case-sensitively; other links do nothing.
                    if (link.startsWith("http", true)) {
                        HoraiInitApp.getInstance().openWebActivity(this, link)
                    } else if (link.startsWith(getUriScheme(), false)) {
                        this.startActivity(link)
                    }
                })

                val actionBar = getSupportActionBar()
                if (actionBar != null) {
                    val customView = actionBar!!.getCustomView()
                    if (customView != null) {
                        // A negative y offset equal to the custom view's height puts the popup's
                        // top on the action bar's top instead of below it.
                        adPopup.showAsDropDown(actionBar!!.getCustomView(), 0, -actionBar!!.getCustomView().getHeight())
                        PreferencesUtils.putString(app(), "lastAdShowDate", currentDate)
                    }
                }
            }
        }
    }

    /**
     * The only place takeNumFragment is assigned; onResume relies on it.
     */
    open fun initView() {
        takeNumFragment = findViewById(R.id.takeNumContainer)
        initQueueActionBar()

        initHoraiMenuPopup()

        findViewById<TextView>(R.id.broadcastStateView).setOnClickListener {
            LogClick(this,pageName(),"broadcast_click")
            // Big screens open a right-side dialog fragment reused across clicks, and other
            // screens go to the broadcast list page.
            if (isBigScreen()){
                if (menuDialog == null) {
                    menuDialog = BroadcastListSideFragment()
                    val bundle = Bundle()
                    bundle.putString("position", "right")
                    menuDialog!!.arguments = bundle
                }
                // Returns while the dialog is showing or the fragment is visible, and the isAdded
                // check keeps the same fragment from being shown twice.
                if (((menuDialog != null) && menuDialog!!.getDialog() != null && menuDialog!!.getDialog()!!.isShowing()) || (menuDialog != null && menuDialog!!.isVisible)) {
                    return@setOnClickListener
                }
                if (menuDialog != null){
                    if (!menuDialog!!.isAdded) {
                        menuDialog!!.show(supportFragmentManager, "BroadcastListSideFragment")
                    }
                }

            }else{
                this@BaseQueueActivity.startActivity("broadcastlist")
            }



        }


    }

    fun initFragment(){
        // 利用fragment管理队列页代码
        queueFragment = supportFragmentManager.findFragmentByTag("main_queue_fragment") as QueueMainFragment?
        if (queueFragment==null){
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            val isSyncOrder = intent.getBooleanExtra("is_sync_order",false)
            val bundle = Bundle()
            bundle.putBoolean("is_sync_order",isSyncOrder)
            queueFragment = QueueMainFragment()
            queueFragment?.let {
                it.arguments = bundle
                fragmentTransaction.add(R.id.fragmentContainer, it, "main_queue_fragment")
                fragmentTransaction.commit()
            }
        }
    }

    /**
     * A connected printer gives a toast even on first open; otherwise the prompt is skipped on
     * first open. The confirm button only closes the dialog and the cancel button opens printer
     * settings.
     */
    fun showConnectPrinterDialog() {
        if (isFinishing) {
            return
        }

        val printerService = HoraiInitApp.getInstance().printerService!!

        if (printerService.isConnectPrinter) {
            shortToast(this, "已成功连接打印机")
            return
        }

        if (firstOpen) {
            return
        }

        val dialog = CommonDialog(this)
        dialog.setTitle("您尚未连接打印机")
        dialog.setContent("请检查打印机是否打开且已配对")
        dialog.setConfirmButton("取消"
        ) {
            LogClick(this@BaseQueueActivity,pageName(),"noprinter_cancel_click")
            dialog.dismiss()
        }
        dialog.setCancelButton("前往设置"
        ) {
            LogClick(this@BaseQueueActivity,pageName(),"noprinter_setting_click")
            this@BaseQueueActivity.startActivity("printerconnect")
            dialog.dismiss()
        }

        try {
            dialog.show()
        } catch(e :Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Prompts only when the audio tip setting is on, this is not the first open, and no Bluetooth
     * audio device is connected.
     */
    private fun showConnectAudioDialog() {
        if (isFinishing) {
            return
        }

        if (!ShopConfigManager.getInstance().audioTipOpen) {
            return
        }

        if (firstOpen) {
            return
        }

        if (BluetoothAudioManager.getInstance().connectedList.size > 0) {
            return
        }

        val dialog = AudioConnectTipDialog(this)

        try {
            dialog.show()
        } catch(e :Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Called from onResume and on "network_status_change"; the multi-login upload is sent only
     * while the network is available.
     */
    open fun refreshWifi() {
        if (isFinishing) {
            return
        }

        if (AppContext.isNetworkAvailable()) {
            IdleHandler.handle(Runnable { uploadMultiLoginCfg() })
        }
    }


    override fun onStop() {
        super.onStop()

        // Updates the in-queue list each time the screen leaves the foreground.
        QueueDataService.getInstance().updateAllInQueueList()


    }

    /**
     * A shop id of 0 skips the final sync. Sync errors are only logged so the unregister calls
     * below still run, stopping EventBus and table callbacks from reaching a destroyed activity.
     */
    override fun onDestroy() {

        try{
            // 已有门店时立即同步一次
            if (getShopId() != 0) {
                SyncManager.instance.syncOnce(null)
            }

        }catch (e : Throwable){
            sendNovaCodeLog(this.javaClass, e.toString())
        }

        EventBus.getDefault().unregister(this)
        MakeZeroService.getInstance().onDestroy()
        TableDataService.getInstance().unRegisterListener(javaClass)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        try {
            // 监测打开队列页的时长
            Log.d("metricxx","finish create queue page")
            if (isCreate){
                isCreate = false;
                // Guarded by isCreate so the "done" step is recorded and reported only on the
                // first resume.
                task?.recordStep("done")!!.report()
            }

        } catch (e: Exception) {
        }
        IdleHandler.handle(Runnable {
            //获取配置
            getConfig()

            refreshWifi()
        })

        takeNumFragment.onResume()

    }

    /**
     * Gets every posted object on the main thread; string events are matched by equality and the
     * others by type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Any) {
        if (isFinishing) {
            return
        }
        if (event == "network_status_change") {
            refreshWifi()
        } else if (event is CustomVoiceDownloadEvent) {
            if (isFinishing) {
                return
            }
            if (!event.isSuccess) {
                HoraiToastUtil.showShort(this, "语音包下载失败，请至设置页重新下载")
            }

        } else if(event is MediaBroadcastEvent) {
            if (isFinishing) {
                return
            }
            // A visible value of 1 shows the banner with the broadcast title, and any other value
            // hides it.
            if (event.visiable == 1) {
                findViewById<TextView>(R.id.broadcastStateView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.broadcastStateView).text = "正在播放 门店广播-" + event.title
            } else {
                findViewById<TextView>(R.id.broadcastStateView).visibility = View.GONE
            }

        } else if (event == "media_stop") {
            if (isFinishing) {
                return
            }
            findViewById<TextView>(R.id.broadcastStateView).visibility = View.GONE
        }else if (event is MessageEventData){
            // Each new message adds one to the new-message red point before the subclass redraws
            // it; a system notification is sent only while the app is in the background.
            val redPoint = RedPointManager.instance.getRedPoint(RedPointManager.instance.MESSAGE_NEW)
            redPoint!!.pointCount++
            refreshRedPoint()
            if (NotificationUtils.isBackground(app())) {
                NotificationUtils.sendMessageNotification(app(), MessageDetailActivity::class.java, event.messageInfo)
            }
        }
    }

    private fun showEmptyQueueDialog() {
        if (isShowingEmptyQueueDialog) {
            return
        }

        isShowingEmptyQueueDialog = true

        val dialog = CommonDialog(this)
        dialog.setCanceledTouchOutside(false)
        dialog.setTitle("警告")
        dialog.setContent("系统检测上次退出时还有未处理完的号码，是否重启App重新加载数据？")
        dialog.setConfirmButton("忽视"
        ) {
            // Ignore resets the stored last queue number to 0.
            ShopConfigManager.getInstance().lastQueueNum = 0
            dialog.dismiss()
            isShowingEmptyQueueDialog = false
        }
        dialog.setCancelButton("立即重启"
        ) {
            dialog.dismiss()
            isShowingEmptyQueueDialog = false
            ActivityUtils.finishAllActivity()
            // All activities are finished first, then the process exits after 1000 ms, posted on
            // takeNumFragment's view.
            takeNumFragment.postDelayed({ System.exit(0) }, 1000)
        }
        dialog.show()
    }



    abstract fun refreshRedPoint()



    abstract fun initHoraiMenuPopup()

    abstract fun initQueueActionBar()

    // 处理版本更新信息
    abstract fun onAppUpdateHandler(queueversion: OQWQueueVersionMsg, posversion: OQWPosVersion)

    abstract fun actionbarLayoutId(): Int

    /**
     * The page name sent with click logs tells big-screen and phone layouts apart.
     */
    override fun pageName(): String {
        return if (isBigScreen()) {
            "horai_queue_hd"
        } else {
            "horai_queue"
        }
    }
}
