/*
 * Shared base for queue screens that adds update badges, the action bar's click handlers, VIP
 * onboarding and account detail loading on top of the hooks BaseQueueActivity calls. Update
 * results come from two places: EvaAppUpdater, started in onCreate, and the first
 * onAppUpdateHandler call. Both go through updateRedPoint, which adds to the update badge count
 * and then lets refreshRedPoint set the action bar dot. onConfigRefresh rebuilds the menu and
 * badges only when the VIP state has changed. onResume refreshes badges, may show the connect
 * dialog once, and loads missing account fields on an IO thread.
 */
package com.dianping.horai.activity

import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.widget.ImageView
import android.widget.TextView
import com.dianping.edmobile.base.utils.IdleHandlerUtil
import com.dianping.horai.R
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.manager.redpoint.RedPointManager
import com.dianping.horai.base.mapimodel.OQWPosVersion
import com.dianping.horai.base.mapimodel.OQWQueueVersionMsg
import com.dianping.horai.base.mapimodel.OQWShopConfigDetail
import com.dianping.horai.base.model.AccountInfo
import com.dianping.horai.base.model.LoginInfo
import com.dianping.horai.base.utils.AppUpdateManager
import com.dianping.horai.base.utils.IdleHandler
import com.dianping.horai.base.utils.buildQueueMenu
import com.dianping.horai.base.utils.dip2px
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.isOpenVip
import com.dianping.horai.base.utils.isVipStateChange
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.sendNovaCodeLogI
import com.dianping.horai.base.utils.setHasShowGuide1
import com.dianping.horai.base.utils.showGuide1
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.fragment.BroadcastListSideFragment
import com.dianping.horai.login.getThirdShopInfo
import com.dianping.horai.nextmodule.fragment.ConnectNextDialogFragment
import com.dianping.horai.view.QueuePopupMenuNew
import com.dianping.horai.view.UserSelfTakeNumberPresentation
import com.dianping.horai.view.VipMainGuidePop
import com.dianping.horai.view.VipOpenDialog
import com.dianping.horai.view.updater.EvaAppUpdater
import com.dianping.horai.view.updater.UpdateVersionCallBack
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Uses pageName() and actionbarLayoutId() from the base type for logging, menu building and the
 * action bar layout.
 */
abstract class BaseHoraiQueueActivity : BaseQueueActivity() {

    // 多屏设备上的自助取号副屏展示
    var userSelfTakeNumberPresentation: UserSelfTakeNumberPresentation? = null

    /**
     * Assigned in initHoraiMenuPopup, which also sets the click listener that uses it, so the menu
     * is never shown before it exists.
     */
    lateinit var popupMenu: QueuePopupMenuNew

    /**
     * Set on the first version message, so later messages for this activity instance start no
     * further checks or dialogs.
     */
    private var hasShowUpdate = false
    /**
     * Kept so onDestroy can call onDestory on the same callback that checkAppVersionInfo gave to
     * EvaAppUpdater.
     */
    private var updateCallBack: UpdateVersionCallBack? = null

    /**
     * Released in onDestroy.
     */
    private var updateMgr = AppUpdateManager()

    override fun onAppUpdateHandler(queueversion: OQWQueueVersionMsg, posversion: OQWPosVersion) {
        if (!hasShowUpdate) {
            hasShowUpdate = true
            // The check and any dialog run from an idle handler instead of inside this callback.
            IdleHandlerUtil.addIdleHandler(Runnable {
                if (updateMgr.checkForAppUpdate(queueversion, posversion)) {
                    // A found update raises the badge by one before the dialog shows. The other
                    // branch adds zero, which only redraws the dot.
                    updateRedPoint(1)
                    updateMgr.showUpdateDialog(this, false)
                } else {
                    updateRedPoint(0)
                }
            })
        }
    }

    override fun refreshRedPoint() {
        // Skips view work while the activity is finishing.
        if (isFinishing) {
            return
        }

        val entranceRedPoint = RedPointManager.instance.getRedPoint(RedPointManager.instance.QUEUE_ACTIVITY_RP)
        val newMsgRedPoint = RedPointManager.instance.getRedPoint(RedPointManager.instance.MESSAGE_NEW)

        // The single dot shows if either the entrance point or the new-message point is active.
        // INVISIBLE keeps its layout space, unlike GONE.
        if (entranceRedPoint != null && entranceRedPoint!!.showRedPoint()) {
            findViewById<ImageView>(R.id.redPoint)?.let {
                it.visibility = View.VISIBLE
            }
        } else if (newMsgRedPoint != null && newMsgRedPoint!!.showRedPoint()) {
            findViewById<ImageView>(R.id.redPoint)?.let {
                it.visibility = View.VISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.redPoint)?.let {
                it.visibility = View.INVISIBLE
            }
        }
    }

    override fun initHoraiMenuPopup() {
        // The presentation exists only with more than one display. A null display list counts as
        // zero. An existing instance is reused, so repeated calls from onConfigRefresh don't
        // create a second one. If getPresentationDisplays returns null, the field becomes null.
        userSelfTakeNumberPresentation = if (displays?.size ?: 0 > 1) {
            getPresentationDisplays()?.let {
                userSelfTakeNumberPresentation ?: UserSelfTakeNumberPresentation(this, it)
            }
        } else {
            null
        }

        // Rebuilt on each call, replacing the menu that the click listener shows.
        popupMenu = buildQueueMenu(this, pageName())
        findViewById<TextView>(R.id.menuView).setOnClickListener { v ->
            LogClick(
                this,
                "c_f8wgd9p5",
                "b_order_b_oatazwei_mc"
            )
            // Anchored under the action bar's custom view, shifted 3dp to the right.
            popupMenu.showAsDropDown(supportActionBar?.customView, dip2px(3f), 0)
        }
    }

    override fun initQueueActionBar() {
        initActionBar(actionbarLayoutId())
        findViewById<ImageView>(R.id.wifiStatus).setOnClickListener {
            val alertDialog = CommonDialog(this)
            alertDialog.setTitle("网络连接已断开")
            // A negative shop id means only progress checking by scan is lost. open == 1 lists
            // four lost features, including scan-to-take-number. Any other value lists three. For
            // example, shop id 100 with open 0 gives the three-item text.
            val msg = when {
                getShopId() < 0 -> "当前无网络连接，请检查网络设置。\n" +
                        "您当前可继续使用排队基础功能，但扫码查看进度功能暂时无法使用。"
                ShopConfigManager.getInstance().infoDetail.open == 1 -> "当前无网络连接，请检查网络设置。\n" +
                        "您当前可继续使用排队基础功能，但以下功能暂时无法使用：\n" +
                        "1、扫码查看进度\n" +
                        "2、美团点评在线取号\n" +
                        "3、扫码取号\n" +
                        "4、等位优惠发券无法发放"
                else -> "当前无网络连接，请检查网络设置。\n" +
                        "您当前可继续使用排队基础功能，但以下功能暂时无法使用：\n" +
                        "1、扫码查看进度\n" +
                        "2、美团点评在线取号\n" +
                        "3、等位优惠发券无法发放"
            }
            alertDialog.setContent(msg)
            alertDialog.setIgnoreButton(
                "知道了"
            ) {
                alertDialog.dismiss()
            }
            // A failure to show the dialog is printed and the tap has no further effect.
            try {
                alertDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        findViewById<TextView>(R.id.broadcastHotspot).setOnClickListener { v ->
            LogClick(
                this,
                "c_f8wgd9p5",
                "b_order_b_tms3kc8p_mc"
            )
            // Large screens open a side panel fragment, and other screens navigate to the
            // broadcast list page.
            if (isBigScreen()) {
                if (menuDialog == null) {
                    // A fragment already registered under the tag is reused before a new one is
                    // created. The "right" position argument is set only when menuDialog is first
                    // resolved.
                    menuDialog = supportFragmentManager.findFragmentByTag("BroadcastListSideFragment") as BroadcastListSideFragment? ?: BroadcastListSideFragment()
                    val arg = Bundle()
                    arg.putString("position", "right")
                    menuDialog?.arguments = arg
                }

                // These three guards skip the tap if the dialog is showing, the fragment is
                // visible or it is already added, so it is never shown twice.
                menuDialog?.dialog?.takeIf { it.isShowing }?.let { return@setOnClickListener }
                if (menuDialog?.isVisible == true) {
                    return@setOnClickListener
                }
                menuDialog?.takeIf { !it.isAdded }?.let {
                    it.show(supportFragmentManager, "BroadcastListSideFragment")
                }
            } else {
                this@BaseHoraiQueueActivity.startActivity("broadcastlist")
            }
        }

        findViewById<TextView>(R.id.searchBox).setOnClickListener { v ->
            LogClick(
                this@BaseHoraiQueueActivity,
                "c_f8wgd9p5",
                "b_order_b_gv67wpdy_mc"
            )
            this@BaseHoraiQueueActivity.startActivity("searchbox")
        }
    }

    /**
     * The wifi icon appears only when the network is unavailable, and tapping it opens the offline
     * explanation dialog.
     */
    override fun refreshWifi() {
        super.refreshWifi()

        if (isFinishing) {
            return
        }
        findViewById<ImageView>(R.id.wifiStatus)?.let {
            it.visibility =
                if (AppContext.isNetworkAvailable()) View.GONE else View.VISIBLE
        }
    }

    override fun onConfigRefresh(it: OQWShopConfigDetail?) {
        // Nothing happens unless the VIP state changed.
        if (isVipStateChange(it)) {
            refreshRedPoint()
            initHoraiMenuPopup()
            // The guide flag is set before the dialog is queued, so a later config refresh won't
            // queue it a second time.
            if (isOpenVip() && !showGuide1()) {
                setHasShowGuide1()
                IdleHandler.handle(Runnable {
                    val vipOpenDialog = VipOpenDialog(this)
                    vipOpenDialog.setOnPositive(View.OnClickListener {
                        val vipMainGuidePop = VipMainGuidePop(this)
                        if (supportActionBar != null && supportActionBar?.customView != null) {
                            supportActionBar?.customView?.let {
                                // A negative y offset of the bar's height places the popup over
                                // the action bar instead of below it.
                                vipMainGuidePop.showAsDropDown(it, 0, -supportActionBar?.customView!!.height)
                            }
                        }
                    })
                    vipOpenDialog.show()
                })
            }
        }
    }

    /**
     * Adds updateCount to the update badge. For example, a count of 2 with updateCount 1 becomes
     * 3, and 0 leaves it unchanged but still redraws.
     */
    private fun updateRedPoint(updateCount: Int) {
        if (isFinishing) {
            return
        }

        val updateRP = RedPointManager.instance.getRedPoint(RedPointManager.instance.UPDATE_RP)
        // With no update red point registered, neither the count nor the dot is changed.
        if (updateRP != null) {
            updateRP.pointCount = updateRP.pointCount + updateCount
            refreshRedPoint()
        }
    }

    /**
     * The presentation reference is dropped after the updater and callback are released.
     */
    override fun onDestroy() {
        super.onDestroy()

        updateMgr.release()
        updateCallBack?.onDestory()
        sendNovaCodeLogI(BaseHoraiQueueActivity::class.java, "onDestroy", pageName())

        userSelfTakeNumberPresentation = null
    }

    override fun onResume() {
        super.onResume()

        refreshRedPoint()

        // Shown once: the first-connect flag is reset to 0 right after the dialog is opened, with
        // automatic connection off.
        if (HoraiAccountManager.getInstance().isRmsLogin && ShopConfigManager.getInstance().isFirstConnectMasterPos()) {
            ConnectNextDialogFragment().apply {
                autoConnect = false
                show(supportFragmentManager)
            }
            ShopConfigManager.getInstance().setFirstConnectMasterPos(0)
        }

        if (HoraiAccountManager.getInstance().isRmsLogin) {
            // Shop details are fetched on an IO thread into a fresh LoginInfo. On the main thread,
            // merchantNo, poiId and tenantId are copied into whatever accountInfo exists at that
            // time. Errors are only logged.
            if (HoraiAccountManager.getInstance().accountInfo == null) {
                Observable.create(Observable.OnSubscribe<LoginInfo> { subscriber ->
                    val infoEntity = LoginInfo()
                    infoEntity.accountInfo = AccountInfo()
                    getThirdShopInfo(infoEntity)
                    subscriber.onNext(infoEntity)
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ loginInfo ->
                            HoraiAccountManager.getInstance().accountInfo?.apply {
                                merchantNo = loginInfo.accountInfo.merchantNo
                                poiId = loginInfo.accountInfo.poiId
                                tenantId = loginInfo.accountInfo.tenantId
                            }
                        }) { e ->
                            sendNovaCodeLog(BaseHoraiQueueActivity::class.java, "getThirdShopInfo error", e.message)
                        }
            } else if (HoraiAccountManager.getInstance().accountInfo?.poiId.isNullOrEmpty()) {
                // Same fetch, for an existing account whose poiId is null or empty.
                Observable.create(Observable.OnSubscribe<LoginInfo> { subscriber ->
                    val infoEntity = LoginInfo()
                    infoEntity.accountInfo = AccountInfo()
                    getThirdShopInfo(infoEntity)
                    subscriber.onNext(infoEntity)
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ loginInfo ->
                            HoraiAccountManager.getInstance().accountInfo?.apply {
                                merchantNo = loginInfo.accountInfo.merchantNo
                                poiId = loginInfo.accountInfo.poiId
                                tenantId = loginInfo.accountInfo.tenantId
                            }
                        }) { e ->
                            sendNovaCodeLog(BaseHoraiQueueActivity::class.java, "getThirdShopInfo error", e.message)
                        }
            }
        }
        sendNovaCodeLogI(BaseHoraiQueueActivity::class.java, "onResume", pageName())
    }

    /**
     * Cancelling just closes the prompt. Confirming finishes the activity and then ends the whole
     * process with System.exit(0).
     */
    override fun onBackPressed() {
        val alertDialog = CommonDialog(
            "提示",
            "退出后排队功能无法正常使用，是否退出？",
            this
        )
        alertDialog.setCancelButton("不退出") { alertDialog.dismiss() }
        alertDialog.setConfirmButton("确认退出") {
            alertDialog.dismiss()
            sendNovaCodeLogI(BaseHoraiQueueActivity::class.java, "app_exit", "onBackPressed")
            finish()
            System.exit(0)
        }
        alertDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The version check starts on every creation, including after recreation.
        checkAppVersionInfo()
        sendNovaCodeLogI(BaseHoraiQueueActivity::class.java, "onCreate", pageName())
    }

    private fun checkAppVersionInfo() {
        // A new version adds one to the update badge, and no new version adds zero, which only
        // redraws the dot.
        updateCallBack = UpdateVersionCallBack(this, ValueCallback<Boolean> { newVersion ->
            if (newVersion!!) {
                updateRedPoint(1)
            } else {
                updateRedPoint(0)
            }
        })
        EvaAppUpdater.update(updateCallBack!!)
    }

}
