/*
 * Runs the login screen and the steps that follow a successful login. On create it wipes the
 * stored account, tokens, shop config and three local tables, then shows the account login view
 * and, on one device model, tries a silent device login. After either login, a chain of messages
 * fetches the shops the account manages, checks whether the shop is already online elsewhere, logs
 * in to the shop and opens the next screen. Blocking network work runs on configHandler, bound to
 * a background HandlerThread. Results come back through handler on the main thread, using the
 * message codes in the companion object.
 */
package com.dianping.horai.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dianping.archive.DPObject
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.manager.config.ShopConfigManager
import com.dianping.horai.mapimodel.OQWAdminShopInfosResponse
import com.dianping.horai.mapimodel.OQWShopOnline
import com.dianping.horai.mapimodel.OQWShopOpen
import com.dianping.horai.utils.applyDefaultSettings
import com.dianping.horai.utils.app
import com.dianping.horai.utils.broadcastInfoDao
import com.dianping.horai.login.checkLogined
import com.dianping.horai.utils.customVoiceInfoDao
import com.dianping.horai.utils.getLogin
import com.dianping.horai.base.utils.screenConfig
import com.dianping.horai.utils.getShopOnline
import com.dianping.horai.utils.getSilentAuthCode
import com.dianping.horai.utils.getSilentLoginAuth
import com.dianping.horai.base.utils.getUriScheme
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.utils.mapiService
import com.dianping.horai.utils.openShopQueue
import com.dianping.horai.utils.promotionInfoDao
import com.dianping.horai.fragment.shortToast
import com.dianping.horai.utils.startActivity
import com.dianping.horai.utils.updateStatisticsEnv
import com.dianping.horai.utils.FreeLoginManager
import com.dianping.horai.utils.SilentLoginManger
import com.dianping.horai.utils.TvClickSpan
import com.dianping.horai.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.view.PhoneLoginDialog
import com.dianping.horai.view.ThreeBtnDialog
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.yoda.YodaConfirm
import com.meituan.android.yoda.YodaResponseListener
import com.meituan.android.yoda.retrofit.Error
import com.meituan.epassport.EpassportException
import com.meituan.epassport.core.basis.ViewControllerOwner
import com.meituan.epassport.core.controller.business.LoginViewController
import com.dianping.horai.login.epaasport.extra.ParamMeasureSpec
import com.meituan.epassport.modules.login.model.User
import com.meituan.epassport.network.model.BizApiResponse
import com.meituan.epassport.utils.BizPersistUtil

/**
 * Abstract base for login screens that only supply a layout containing login_view and loginHint.
 * It is the owner the login view controller calls back into for loading state, results, its
 * fragment manager and where to place its view.
 */
abstract class BaseLoginActivity : BaseHoraiActivity(), ViewControllerOwner<BizApiResponse<User>> {


    /**
     * True only when Build.MODEL equals this one fixed string; only then does onCreate attempt the
     * silent device login.
     */
    private val isEPos: Boolean = "APOS A8" == Build.MODEL
    /**
     * Bound to handlerThread, so its messages may block on network calls. It is assigned in
     * initHandlerThread, which must run before anything sends to it, including onPostSuccess and
     * the silent login callback.
     */
    private lateinit var configHandler: Handler
    /**
     * Built with the no-argument Handler constructor inside initHandlerThread, which onCreate
     * calls on the main thread. Its messages therefore run on the main looper and may touch views
     * and dialogs.
     */
    private lateinit var handler: Handler
    /**
     * Started once in initHandlerThread and quit in onDestroy; it is never restarted.
     */
    private val handlerThread = HandlerThread("common_config")
    private lateinit var loginViewController: LoginViewController
    private lateinit var loginView: ViewGroup
    /**
     * Set on the background thread from the second value of openShopQueue before
     * GET_CONFIG_SUCCESS is sent. handler then reads it to choose between the guide screen and
     * callbackUrl.
     */
    var firstOpen: Boolean = false
    /**
     * Target route after login: the intent's callbackurl extra, or screenConfig.QueueSchema() when
     * that extra is absent.
     */
    private var callbackUrl: String = ""
    /**
     * Used by getAdminShopInfos to start the shop list and matched again in onActivityResult.
     */
    val REQUEST_CODE_SHOP_LIST = 1
    /**
     * Filled only by START_GET_CONFIG, so reading it before that step has run throws.
     */
    private lateinit var adminShopInfos: Array<OQWShopOpen>

    companion object {
        // Codes 1, 6 and 7 are handled by configHandler on the background thread; codes 2, 3 and 4
        // are handled by handler on the main thread.
        const val START_GET_CONFIG = 1
        const val GET_CONFIG_ERROR = 2
        const val GET_CONFIG_SUCCESS = 3
        const val GET_SHOP_ONLINE = 4
        const val CHECK_SHOP_ONLINE = 6
        const val START_LOGIN = 7
    }

    abstract fun layoutId(): Int

    /**
     * Clears any account persisted by BizPersistUtil each time the screen returns to the
     * foreground, not only on first create.
     */
    override fun onResume() {
        super.onResume()
        BizPersistUtil.clearUser(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is set, so the previous account, silent token, shop config and
        // cached tables are gone before any login can begin.
        resetAccountInfo()
        setContentView(layoutId())

        loginView = findViewById(R.id.login_view)
        // The controller adds its own view back through addControllerView, which inserts it into
        // loginView at index 0.
        loginViewController = LoginViewController.of(this, loginView)

        // Must come before the silent login below, because that request's callback sends to
        // configHandler.
        initHandlerThread()
        callbackUrl = intent.getStringExtra("callbackurl") ?: screenConfig.QueueSchema()
        // When this is 1, the silent device login is skipped and only manual login remains.
        val isLogout = intent.getIntExtra("isLogout", 0)
        initHint()
        LogView(this, "horai_login")
        if (isLogout != 1 && isEPos) {
            // The device serial and model are exchanged for an auth code. An empty code, or the
            // string "0", stops here. Otherwise the Yoda confirmation runs with that code, and its
            // request/response codes are exchanged for a silent login token, which is saved. Error
            // and cancel callbacks do nothing, leaving the manual login view in place.
            addAutoAbortRequest(getSilentAuthCode(Build.SERIAL, Build.MODEL) {
                if (it.isNotEmpty() && it != "0") {
                    YodaConfirm.getInstance(
                        this,
                        object : YodaResponseListener {
                            override fun onYodaResponse(requestCode: String, responseCode: String) {
                                showProgressDialog("登录中...")
                                addAutoAbortRequest(
                                    getSilentLoginAuth(
                                        Build.SERIAL,
                                        Build.MODEL,
                                        requestCode,
                                        responseCode
                                    ) { silentLoginTokenResponse ->
                                        SilentLoginManger.saveToken(
                                            silentLoginTokenResponse.silentLoginToken,
                                            silentLoginTokenResponse.tokenExpireTime
                                        )
                                        // arg1 carries the shop id and arg2 carries firstUse.
                                        // START_LOGIN later treats an arg2 of 1 as first open and
                                        // opens the shop queue.
                                        val msg = Message.obtain()
                                        msg.what = CHECK_SHOP_ONLINE
                                        msg.arg1 = silentLoginTokenResponse.dpShopId
                                        msg.arg2 = silentLoginTokenResponse.firstUse
                                        configHandler.sendMessage(msg)
                                    })
                            }

                            override fun onError(requestCode: String?, error: Error?) {}
                            override fun onCancel(requestCode: String) {}
                        }).startConfirm(it)
                }
            })
        }
    }

    /**
     * Clears the persisted user, the silent login token and the shop config, and deletes every row
     * in the broadcast, custom voice and promotion tables.
     */
    private fun resetAccountInfo() {
        BizPersistUtil.clearUser(this)
        SilentLoginManger.clearToken()
        ShopConfigManager.getInstance().clearShopConfig()
        broadcastInfoDao().deleteAll()
        customVoiceInfoDao().deleteAll()
        promotionInfoDao().deleteAll()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending steps on both handlers are removed, and the thread quits so no queued step runs
        // after destruction. A handleMessage already running on the thread still finishes.
        configHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacksAndMessages(null)
        handlerThread.quit()
        // Any exception from the controller's teardown is caught and ignored.
        try {
            loginViewController.onDestroy()
        } catch (ex: Exception) {

        }
    }

    /**
     * Calls execSync, so it blocks and is only called from configHandler. All UI work is posted
     * through the given handler. It returns (shops, true) only for HTTP 200 with business status
     * 2000; every other path posts a dialog or toast and returns (empty, false). Example: three
     * shops posts the shop list start and returns all three with true. The context must be a
     * BaseLoginActivity for the multi-shop path and an Activity for the toasts.
     */
    fun getAdminShopInfos(context: Context, handler: Handler): Pair<Array<OQWShopOpen>, Boolean> {
        val request = BasicMApiRequest
            .mapiGet(
                "http://mapi.example/mapi/queue/getadminshopinfos.oqw",
                CacheType.DISABLED,
                OQWAdminShopInfosResponse.DECODER
            )
        val result = mapiService().execSync(request)
        if (result.statusCode() == 200) {
            val response = result.result() as DPObject
            val adminShopInfosResponse = response.decodeToObject(OQWAdminShopInfosResponse.DECODER)
            // Status 2000 means success. Status 1005 shows the server's error description in a
            // dialog, and any other status toasts that description; both then fall through to the
            // empty result.
            when (adminShopInfosResponse.statusCode) {
                2000 -> {
                    val shops = adminShopInfosResponse.content
                    // With zero or one shop nothing is posted here; the caller decides what to do
                    // from the returned array.
                    if (shops.size > 1) {
                        handler.post {
                            val shopListUri =
                                Uri.parse(getUriScheme() + screenConfig.shopListSchema())
                            val dialogIntent =
                                Intent("android.intent.action.VIEW", shopListUri)
                            // The whole shop array and the original callbackurl extra are passed
                            // on to the shop list screen.
                            dialogIntent.putExtra("shops", shops)
                            dialogIntent.putExtra(
                                "callbackurl",
                                (context as Activity).intent.getStringExtra("callbackurl")
                            )
                            // The result arrives in onActivityResult, where RESULT_OK finishes
                            // this screen.
                            context.startActivityForResult(
                                dialogIntent,
                                (context as BaseLoginActivity).REQUEST_CODE_SHOP_LIST
                            )
                        }
                    }
                    return Pair(shops, true)
                }
                1005 -> handler.post {
                    val dialog =
                        CommonDialog(context)
                    dialog.setTitle("提示")
                    val content = adminShopInfosResponse.errorDescription
                    dialog.setContent(content)
                    dialog.setIgnoreButton("知道了") {
                        dialog.dismiss()
                    }
                    dialog.show()
                }
                else -> handler.post {
                    shortToast(context as Activity, adminShopInfosResponse.errorDescription)
                }
            }

        } else {
            handler.post {
                shortToast(context as Activity, "找不到账户对应商户")
            }
        }
        return Pair(arrayOf(), false)
    }

    /**
     * Starts the background thread and builds both handlers. start() must come first, because the
     * thread's looper exists only once it runs.
     */
    private fun initHandlerThread() {
        handlerThread.start()
        configHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message?) {
                when (msg?.what) {
                    // arg1 is the shop id and arg2 == 1 means first open. After storing the shop
                    // id and refreshing the statistics env, getLogin runs blocking. When it
                    // succeeds and it is a first open, openShopQueue runs; otherwise the result is
                    // taken as (true, false). Example: arg2 = 1 and openShopQueue returns (true,
                    // true), so firstOpen becomes true and GET_CONFIG_SUCCESS opens the guide.
                    START_LOGIN -> {
                        val shopId = msg.arg1
                        val firstOpen = msg.arg2 == 1
                        val shopConfigManager = ShopConfigManager.getInstance()
                        shopConfigManager.shopId = shopId
                        updateStatisticsEnv()
                        val isLogin = getLogin(this@BaseLoginActivity, handler)
                        if (isLogin) {
                            val openResult = if (firstOpen) openShopQueue(
                                this@BaseLoginActivity,
                                handler
                            ) else Pair(true, false)
                            if (openResult.first) {
                                this@BaseLoginActivity.firstOpen = openResult.second
                                handler.sendEmptyMessage(GET_CONFIG_SUCCESS)
                            } else {
                                handler.sendEmptyMessage(GET_CONFIG_ERROR)
                            }
                        } else {
                            handler.sendEmptyMessage(GET_CONFIG_ERROR)
                        }
                    }
                    // A shop id of 0 or below ends in GET_CONFIG_ERROR. If the shop is online or
                    // changeDevice is set, the result goes to the main thread so the user can
                    // choose. Otherwise START_LOGIN follows with the same arguments. A null result
                    // from getShopOnline counts as neither, so login proceeds. Any exception ends
                    // the step without sending a further message.
                    CHECK_SHOP_ONLINE -> {
                        try {
                            val shopId = msg.arg1
                            val firstOpen = msg.arg2
                            if (shopId > 0) {
                                val shopOnlineBean =
                                    getShopOnline(this@BaseLoginActivity, shopId, handler)
                                if (shopOnlineBean?.online == true ||
                                    shopOnlineBean?.changeDevice == true
                                ) {
                                    val messageTmp = Message.obtain()
                                    messageTmp.what = GET_SHOP_ONLINE
                                    messageTmp.arg1 = shopId
                                    messageTmp.arg2 = firstOpen
                                    messageTmp.obj = shopOnlineBean
                                    handler.sendMessage(messageTmp)
                                } else {
                                    val messageTmp = Message.obtain()
                                    messageTmp.what = START_LOGIN
                                    messageTmp.arg1 = shopId
                                    messageTmp.arg2 = firstOpen
                                    configHandler.sendMessage(messageTmp)
                                }
                            } else {
                                handler.sendEmptyMessage(GET_CONFIG_ERROR)
                            }
                        } catch (ex: Exception) {
                        }
                    }
                    // Sent by onPostSuccess. Zero shops shows the unauthorized dialog and
                    // GET_CONFIG_ERROR. Exactly one shop continues to CHECK_SHOP_ONLINE. More than
                    // one only dismisses progress, since the shop list started inside
                    // getAdminShopInfos takes over from there.
                    START_GET_CONFIG -> {
                        val result = getAdminShopInfos(this@BaseLoginActivity, handler)
                        adminShopInfos = result.first
                        val success = result.second
                        if (success) {
                            when (adminShopInfos.size) {
                                0 -> {
                                    val message = getResources().getString(R.string.unauthorized_text)
                                    val mCommonDialog =
                                        CommonDialog("", message, this@BaseLoginActivity)
                                    mCommonDialog.setIgnoreButton(
                                        "知道了"
                                    ) { mCommonDialog.dismiss() }
                                    mCommonDialog.show()
                                    handler.sendEmptyMessage(GET_CONFIG_ERROR)
                                }
                                1 -> {
                                    val messageTmp = Message.obtain()
                                    messageTmp.what = CHECK_SHOP_ONLINE
                                    messageTmp.arg1 = adminShopInfos[0].shopId
                                    // The flag is inverted: a shop whose open is false yields arg2
                                    // = 1, which START_LOGIN reads as first open and so opens the
                                    // shop queue.
                                    messageTmp.arg2 = if (adminShopInfos[0].open) 0 else 1
                                    configHandler.sendMessage(messageTmp)
                                }
                                else -> {
                                    dismissProgressDialog()
                                }
                            }
                        } else {
                            handler.sendEmptyMessage(GET_CONFIG_ERROR)
                        }
                    }
                }
            }

        }

        // Main-thread side of the chain; it receives only GET_CONFIG_SUCCESS, GET_CONFIG_ERROR and
        // GET_SHOP_ONLINE.
        handler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                when (msg?.what) {
                    // After loading shop config, applying defaults, clearing the free-login token
                    // and refreshing statistics, it navigates only if checkLogined() holds. A
                    // first open goes to the guide schema and carries callbackurl so the guide can
                    // continue there. Otherwise it goes straight to callbackUrl. Both intents
                    // carry first_open and is_sync_order and use CLEAR_TOP, then this screen
                    // finishes.
                    GET_CONFIG_SUCCESS -> {
                        ShopConfigManager.getInstance().loadShopConfig()
                        applyDefaultSettings()
                        FreeLoginManager.clearToken();
                        updateStatisticsEnv()
                        if (checkLogined()) {
                            if (firstOpen) {
                                val intent = Intent()
                                intent.putExtra("first_open", firstOpen)
                                intent.putExtra("callbackurl", callbackUrl)
                                intent.putExtra("is_sync_order", true)
                                    intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP
                                this@BaseLoginActivity.startActivity(
                                    intent,
                                    screenConfig.guideSchema()
                                )
                            } else {
                                val intent = Intent()
                                intent.putExtra("first_open", firstOpen)
                                intent.putExtra("is_sync_order", true)
                                    intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP
                                this@BaseLoginActivity.startActivity(
                                    intent,
                                    callbackUrl
                                )
                            }
                            finish()
                        } else {
                            // The login check failed after the shop login, so the user stays on
                            // this screen with a toast.
                            dismissProgressDialog()
                            HoraiToastUtil.showLong(
                                this@BaseLoginActivity,
                                "登录失败，请重试~"
                            )
                        }
                    }
                    // Clears the saved account so the next attempt starts without it.
                    GET_CONFIG_ERROR -> {
                        dismissProgressDialog()
                        BizPersistUtil.clearUser(this@BaseLoginActivity)
                    }
                    GET_SHOP_ONLINE -> {
                        val shopId = msg.arg1
                        // obj is the OQWShopOnline that CHECK_SHOP_ONLINE attached.
                        val shopItemOnline = msg.obj as OQWShopOnline
                        dismissProgressDialog()
                        showOnlineDialog(shopId, shopItemOnline)
                    }
                }
            }
        }
    }

    /**
     * Shows a two-button dialog when the shop is offline but changeDevice is set, or when
     * isMultiLoginOpen is not 1. Otherwise a three-button dialog adds a middle option to log in as
     * client. Continue sends START_LOGIN with arg2 = 0, so openShopQueue is skipped. Example:
     * online true with multi-login 1 gives three buttons.
     */
    fun showOnlineDialog(shopId: Int, shopItemOnline: OQWShopOnline) {
        if ((!shopItemOnline.online && shopItemOnline.changeDevice) ||
            ShopConfigManager.getInstance().configDetail.isMultiLoginOpen != 1
        ) {
            val message = getResources().getString(R.string.collision_text)
            val mCommonDialog = CommonDialog("", message, this@BaseLoginActivity)
            mCommonDialog.setCancelButton(
                getResources().getString(R.string.collision_cancel)
            ) { mCommonDialog.dismiss() }
            mCommonDialog.setConfirmButton(
                getResources().getString(R.string.collision_continue)
            ) {
                mCommonDialog.dismiss()
                showProgressDialog("登录中...")
                // Marks this as a full login rather than a client login before the shop login
                // starts.
                ShopConfigManager.getInstance().isClientLogin = false
                val messageTmp = Message.obtain()
                messageTmp.what = START_LOGIN
                messageTmp.arg1 = shopId
                messageTmp.arg2 = 0
                configHandler.sendMessage(messageTmp)
            }
            mCommonDialog.show()
        } else {
            val message = getResources().getString(R.string.collision_text)
            val mCommonDialog = ThreeBtnDialog("", message, this@BaseLoginActivity)
            mCommonDialog.setCancelButton(
                getResources().getString(R.string.collision_cancel)
            ) { mCommonDialog.dismiss() }
            mCommonDialog.setConfirmButton(
                getResources().getString(R.string.collision_continue)
            ) {
                mCommonDialog.dismiss()
                showProgressDialog("登录中...")
                var messageTmp = Message.obtain()
                messageTmp.what = START_LOGIN
                messageTmp.arg1 = shopId
                messageTmp.arg2 = 0
                configHandler.sendMessage(messageTmp)
                ShopConfigManager.getInstance().isClientLogin = false
            }
            mCommonDialog.setMidleeButtn(
                "作为叫号机登录"
            ) {
                mCommonDialog.dismiss()
                // Client path: stores the shop id for client mode, opens the queueclient route and
                // finishes without sending START_LOGIN.
                ShopConfigManager.getInstance().isClientLogin = true
                ShopConfigManager.getInstance().clientShopId = shopId
                startActivity("queueclient")
                finish()
            }
            mCommonDialog.show()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The shop list returned RESULT_OK, so this screen is closed; any other result leaves it
        // open.
        if (requestCode == REQUEST_CODE_SHOP_LIST && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    /**
     * Makes two phrases in the hint clickable. Each range starts where indexOf finds the phrase
     * and ends that phrase's length later. LinkMovementMethod is set so the spans receive taps.
     */
    private fun initHint() {
        val hintText = "温馨提示：使用美团开店宝账号登录，可使用完整功能。如果暂无账号，可 查看注册方法 或 填写资料立即使用"
        val sp = SpannableString(hintText)
        val registerMethodStart = hintText.indexOf("查看注册方法")
        val registerMethodEnd = registerMethodStart + "查看注册方法".length
        sp.setSpan(
            RegisterMethodTvSpan(this),
            registerMethodStart,
            registerMethodEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val freeLoginStart = hintText.indexOf("填写资料立即使用")
        val freeLoginEnd = freeLoginStart + "填写资料立即使用".length
        sp.setSpan(
            FreeLoginTvSpan(this, this),
            freeLoginStart,
            freeLoginEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        findViewById<TextView>(R.id.loginHint).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.loginHint).text = sp
    }

    /**
     * On tap, logs a click event and shows a dialog explaining how to register an account.
     */
    class RegisterMethodTvSpan(var mContext: Context) : TvClickSpan() {
        override fun onClick(p0: View?) {
            Statistics.getChannel()
                .writeModelView("phone_login", "register_method_hint_click", HashMap<String, Any>())
            val commonDialog = CommonDialog(mContext)
            commonDialog.setTitle("开店宝账号注册方法")
            val content =
                "方法一：在应用商店搜索 “美团开店宝” ，安装后，使用开店宝应用注册账号并认领门店；\n方法二：在电脑浏览器中打开 e.example 在开店宝网页中注册账号并认领门店。"
            commonDialog.setContent(content)
            commonDialog.setIgnoreButton("知道了") {
                commonDialog.dismiss()
            }
            commonDialog.show()
        }
    }

    /**
     * On tap, logs a click event and opens the phone login dialog. When that dialog completes, a
     * free login starts with its first-login flag, statistics are refreshed and the activity, if
     * one was given, finishes.
     */
    class FreeLoginTvSpan(var mContext: Context, var mActivity: FragmentActivity?) :
        TvClickSpan() {
        override fun onClick(p0: View?) {
            Statistics.getChannel()
                .writeModelView("phone_login", "phone_login_hint_click", HashMap<String, Any>())
            val phoneLoginDialog =
                PhoneLoginDialog(mContext) { isFirstLogin: Boolean ->
                    FreeLoginManager.newFreeLogin(mContext, isFirstLogin)
                    updateStatisticsEnv()
                    mActivity?.finish()
                }
            phoneLoginDialog.show()
        }
    }

    override fun onStop() {
        super.onStop()
        // No progress dialog is left showing while the screen is not visible.
        dismissProgressDialog()
    }

    /**
     * The controller's loading state maps onto this activity's progress dialog.
     */
    override fun showLoading() {
        showProgressDialog("登录中...")
    }

    override fun getActivity(): FragmentActivity {
        return this
    }

    override fun getOwnerFragmentManager(): FragmentManager {
        return supportFragmentManager
    }

    override fun dismissLoading() {
        dismissProgressDialog()
    }

    override fun addControllerView(view: View?) {
        // Index 0 places the controller's view before loginView's existing children.
        loginView.addView(view, 0)
    }

    override fun mode(): Int {
        return ParamMeasureSpec.produceLoginMode()
    }

    /**
     * Ignored while finishing. When an exception is given, code "500" and its showMessage are
     * added to the logged failure event; a toast is shown either way.
     */
    override fun onPostFailure(ex: EpassportException?) {
        if (!this.isFinishing) {
            val hashMap = HashMap<String, Any>()
            if (ex != null) {
                hashMap.put("code", "500")
                hashMap.put("showMessage", ex.showMessage)
            }
            LogClick(this, "horai_login", "horai_failure", hashMap)
            shortToast(activity, "登录失败")
        }
    }

    /**
     * Ignored while finishing. On success it saves the account and adds its login to history. It
     * then drops any queued config steps so only one chain runs, and starts START_GET_CONFIG. A
     * null or unsuccessful response is routed to onPostFailure.
     */
    override fun onPostSuccess(user: BizApiResponse<User>?) {
        if (!this.isFinishing) {
            if (user != null && user.isSuccess) {
                BizPersistUtil.saveAccountInfo(app(), user.data)
                BizPersistUtil.saveAccountToHistory(app(), user.data.login)
                configHandler.removeCallbacksAndMessages(null)
                configHandler.sendEmptyMessage(START_GET_CONFIG)
            } else {
                onPostFailure(EpassportException("user error"))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwards pause to the login controller after the base class.
        loginViewController.onPause()
    }


}
