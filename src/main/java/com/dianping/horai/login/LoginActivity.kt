/*
 * Drives the account-login screen: it builds the layout, hands the login form to
 * HoraiLoginViewController and relays credential results to LoginPresenter, which calls back
 * through the LoginContract.View methods. A successful credential response stores the account,
 * clears the free and silent login tokens and starts the login with a fresh LoginInfo. Every login
 * attempt passes through startLogin, which blocks until the privacy checkbox is ticked. When the
 * presenter reports a device collision, showOnlineDialog lets the user force the login or, where
 * allowed, enter as a queue client. Texts and logos switch between the two account types kept by
 * HoraiAccountManager.
 */
package com.dianping.horai.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.LoginInfo
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.getScreenConfig
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.TvClickSpan
import com.dianping.horai.base.view.CircleImageView
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.base.view.ThreeBtnDialog
import com.dianping.horai.base.web.HoraiWebActivity
import com.dianping.horai.login.present.HoraiLoginViewController
import com.dianping.horai.login.present.LoginContract
import com.dianping.horai.login.present.LoginPresenter
import com.dianping.horai.login.view.SelectFindAccountDialog
import com.meituan.android.common.statistics.Statistics
import com.meituan.epassport.EPassportSDK
import com.meituan.epassport.EpassportException
import com.meituan.epassport.core.basis.ViewControllerOwner
import com.dianping.horai.login.epaasport.extra.ParamMeasureSpec
import com.meituan.epassport.modules.login.model.User
import com.meituan.epassport.network.model.BizApiResponse
import com.meituan.epassport.utils.BizPersistUtil

import java.lang.ref.WeakReference

class LoginActivity : BaseHoraiActivity(), ViewControllerOwner<BizApiResponse<User>>, LoginContract.View {

    /**
     * Built in onCreate with this activity as owner and the mode from mode(); it also receives
     * onPause and refreshView calls.
     */
    private lateinit var loginViewController: HoraiLoginViewController
    /**
     * Container for the login form; addControllerView inserts controller views at index 0, above
     * any views already in it.
     */
    private lateinit var loginView: ViewGroup
    private lateinit var loginPresenter: LoginPresenter
    /**
     * Its checked state is read on every startLogin call, so it must be bound before any login
     * result can arrive.
     */
    private lateinit var privateAgreeCheckBox: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)
        hideActionBar()
        loginView = findViewById(R.id.login_view)

        loginViewController = HoraiLoginViewController(this, loginView, mode())

        loginPresenter = LoginPresenter(this)

        privateAgreeCheckBox = findViewById(R.id.userAgreementCheckBox)

        // A value of 1 marks a return from logout and skips the silent auth below; a missing extra
        // reads as 0.
        val isLogout = intent.getIntExtra("isLogout", 0)

        val isNovaDevice = Build.MODEL.equals("APOS A8")
        // silent auth on APOS A8 unless coming back from a logout
        if (isLogout != 1 && isNovaDevice) {

            loginPresenter.checkSilentAuth()
        }


        // Passes false because this is the first render and not an account-type switch.
        refreshLoginView(false)

        initHint()
        findViewById<TextView>(R.id.findPwdView).setOnClickListener {
            SelectFindAccountDialog(this).apply {
                setClickListener({ EPassportSDK.getInstance().forgetAccAndPwd(this@LoginActivity) }, { EPassportSDK.getInstance().forgetAccount(this@LoginActivity) })
            }.show()
        }
        // Flips the account type, then redraws texts, logo and form with isCheckout true so the
        // controller knows the type changed.
        findViewById<LinearLayout>(R.id.checkAccountView).setOnClickListener {
            HoraiAccountManager.getInstance().checkoutLoginType()
            refreshLoginView(true)
        }
        LogView(this, pageName())

    }


    /**
     * Shows the title for the current account type, while the switch row offers the other type,
     * with that type's label and logo.
     */
    private fun refreshLoginView(isCheckout :Boolean) {
        if (HoraiAccountManager.getInstance().isRmsLogin) {
            findViewById<TextView>(R.id.titleTextView).text = "请使用美团收银·智能版账号登录"

            findViewById<TextView>(R.id.checkAccountTextView).text = "美团开店宝账号"
            findViewById<CircleImageView>(R.id.checkAccountImageView).setImageResource(R.drawable.kdb_logo)

        } else {
            findViewById<TextView>(R.id.titleTextView).text = "请使用美团开店宝账号登录"

            findViewById<TextView>(R.id.checkAccountTextView).text = "美团收银·智能版账号"
            findViewById<CircleImageView>(R.id.checkAccountImageView).setImageResource(R.drawable.master_pos_logo)

        }
        loginViewController.refreshView(isCheckout)

    }

    /**
     * Clickable span for the registration hint; the context is held weakly so the span, which the
     * TextView keeps, does not keep a finished activity alive.
     */
    class RegisterMethodTvSpan(context: Context) : TvClickSpan() {

        private val mContext: WeakReference<Context> = WeakReference(context)

        override fun onClick(widget: View?) {
            // Does nothing if the context has already been collected; otherwise logs the click and
            // shows help text for the account type active at click time.
            mContext.get()?.run {
                Statistics.getChannel().writeModelView("phone_login", "register_method_hint_click", HashMap<String, Any>())
                CommonDialog(this).apply {
                    if (HoraiAccountManager.getInstance().isRmsLogin) {
                        setTitle("美团收银智能版账号注册方法")
                        setContent("如果您没有美团收银帐号，请联系您的专属销售或者直接拨打400-000-0000进行咨询。")
                    } else {
                        setTitle("开店宝账号注册方法")
                        setContent("方法一：在应用商店搜索 “美团开店宝” ，安装后，使用开店宝应用注册账号并认领门店；\n方法二：在电脑浏览器中打开 merchant.example 在开店宝网页中注册账号并认领门店。")
                    }
                    setIgnoreButton("知道了") {
                        dismiss()
                    }
                }.show()
            }
        }
    }

    /**
     * Opens the privacy agreement page in HoraiWebActivity; the weak reference lets a collected
     * activity make the click a no-op.
     */
    class UserAgreementTvSpan(activity: Activity) : TvClickSpan() {

        private val mActivity: WeakReference<Activity> = WeakReference(activity)

        override fun onClick(widget: View?) {
            mActivity.get()?.run {
                Intent(this, HoraiWebActivity::class.java).apply {
                    putExtra("url", "https://agreement.example/awp/app/kdb-merchant-reactapp/useragreement.html?notitlebar=1")
                    putExtra("titleName", "美团排队隐私政策")
                    startActivity(this)
                }
            }
        }
    }

    private fun initHint() {

        // Span covers indices 6 to 12 of the 12-character hint, so only the last six characters,
        // 查看注册方法, are clickable.
        val registerMethodHint = SpannableString("暂无账号，可查看注册方法").apply {
            setSpan(RegisterMethodTvSpan(this@LoginActivity), 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }


        // LinkMovementMethod is needed, or taps on the ClickableSpan would never reach onClick.
        findViewById<TextView>(R.id.loginHint).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.loginHint).text = registerMethodHint


        // Indices 7 to 15 cover the bracketed title 《隐私政策条例》, brackets included; the line after
        // the newline is plain text.
        val userAgreementHint = SpannableString("我已阅读并同意《隐私政策条例》\n并授权美团使用该账号信息进行统一管理").apply {
            setSpan(UserAgreementTvSpan(this@LoginActivity), 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }


        findViewById<TextView>(R.id.userAgreementTextView).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.userAgreementTextView).text = userAgreementHint


    }


    override fun showLoading() {
        showProgressDialog("登录中...")
    }


    override fun dismissLoading() {
        dismissProgressDialog()
    }


    /**
     * Ignored once finishing; an unsuccessful response is sent to onPostFailure, so both outcomes
     * end in the same logging and toast.
     */
    override fun onPostSuccess(user: BizApiResponse<User>?) {
        if (isFinishing) {
            return
        }
        if (user?.isSuccess == true) {
            BizPersistUtil.saveAccountInfo(app(), user.data)
            // The success check above confirms the response succeeded but does not check data, so
            // this relies on data being set.
            BizPersistUtil.saveAccountToHistory(app(),user.data!!.getLogin())
            FreeLoginManager.clearToken()
            SilentLoginManger.clearToken()
            // Uses an empty LoginInfo; startLogin fills in the callback URL before the presenter
            // gets it.
            startLogin(LoginInfo())
        } else {
            onPostFailure(EpassportException("user error"))
        }
    }

    override fun onPostFailure(ex: EpassportException?) {

        // Logged before the finishing check, so failures are recorded even while the activity is
        // closing.
        sendNovaCodeLog(LoginActivity::class.java, "Login error", "message:" + ex?.getPrintMessage() + "," + ex?.getShowMessage())

        if (isFinishing) {
            return
        }
        dismissProgressDialog()

        val map = HashMap<String, Any>()
        // With a null exception the click log still goes out, but with an empty map; otherwise the
        // code is always the fixed string 500.
        ex?.run {
            map["code"] = "500"
            map["showMessage"] = this.getShowMessage()
        }
        LogClick(this, pageName(), "horai_failure",map)

        showToast("登录失败")
    }



    /**
     * Single gate for all login attempts: if the privacy box is unchecked it shows a tip and
     * returns without calling the presenter.
     */
    private fun startLogin(loginInfo: LoginInfo) {
        if (!privateAgreeCheckBox.isChecked) {
            showPrivateTipDialog()
            return
        }
        // An explicit callbackurl extra wins; with none, the queue schema from the screen config
        // is used.
        loginInfo.callbackUrl = intent.getStringExtra("callbackurl") ?: getScreenConfig().QueueSchema()
        loginPresenter.startLogin(loginInfo)
    }

    override fun showOnlineDialog(loginInfo: LoginInfo) {
        if (isFinishing) {
            return
        }
        // The three-button path needs the shop to be online or the device not changed, and the
        // shop config flag to equal 1; any other case falls through to the two-button dialog.
        if (loginInfo.online || !loginInfo.changeDevice) {
            // 判断店是否支持多台设备登录
            if (ShopConfigManager.getInstance().getConfigDetail().isMultiLoginOpen == 1) {
                ThreeBtnDialog("", resources.getString(R.string.collision_text), this).apply {
                    setCancelButton(resources.getString(R.string.collision_cancel)) {
                        dismiss()
                    }
                    setConfirmButton(resources.getString(R.string.collision_continue)) {
                        dismiss()
                        showProgressDialog("登录中...")
                        // Setting isForce before startLogin makes the retry a forced login; the
                        // same LoginInfo is reused, so its callback URL is set again.
                        loginInfo.isForce = true
                        startLogin(loginInfo)
                        ShopConfigManager.getInstance().isClientLogin = false
                    }

                    // Does not log in on this device; it marks the client login with the shop id,
                    // opens the queueclient scheme and closes this screen.
                    setMidleeButtn("作为叫号机登录") {
                        dismiss()
                        ShopConfigManager.getInstance().isClientLogin = true
                        ShopConfigManager.getInstance().clientShopId = loginInfo.shopId
                        this@LoginActivity.startActivity("queueclient")
                        finish()
                    }

                }.show()

                return
            }

        }

        // Fallback collision dialog with only cancel and force-continue; it clears the
        // client-login flag before retrying.
        CommonDialog("", resources.getString(R.string.collision_text), this).apply {
            setCancelButton(resources.getString(R.string.collision_cancel)) {
                dismiss()
            }
            setConfirmButton(resources.getString(R.string.collision_continue)) {
                dismiss()
                showProgressDialog("登录中...")
                ShopConfigManager.getInstance().isClientLogin = false
                loginInfo.isForce = true
                startLogin(loginInfo)
            }
        }.show()
    }

    override fun getActivity(): FragmentActivity {
        return this
    }

    override fun getOwnerFragmentManager(): FragmentManager {
        return supportFragmentManager
    }

    /**
     * Login mode given to HoraiLoginViewController at creation time.
     */
    override fun mode(): Int {
        return ParamMeasureSpec.produceLoginMode()
    }

    override fun addControllerView(view: View?) {
        loginView.addView(view, 0)
    }

    override fun onPause() {
        super.onPause()
        loginViewController.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Drops any loading dialog so it is not left showing while the activity is in the
        // background.
        dismissProgressDialog()
    }


    fun showPrivateTipDialog() {
        CommonDialog(this).apply {
            setTitle("提示")
            setContent("登录前，需先阅读并同意《隐私政策条例》")
            setIgnoreButton("知道了") {
                dismiss()
            }
        }.show()
    }

    override fun showCommonDialog(content: String?) {
        if (isFinishing) {
            return
        }
        CommonDialog(this).apply {
            setTitle("提示")
            // A null message is replaced by a generic system error text.
            setContent(content ?: "系统错误，请重试")
            setIgnoreButton("知道了") {
                dismiss()
            }
        }.show()
    }

    override fun showToast(content: String?) {
        if (isFinishing) {
            return
        }
        HoraiToastUtil.showLong(this, content ?: "登录失败，请重试～")
    }

    /**
     * Forwards to the startActivity overload that takes the intent first and the scheme second.
     */
    override fun startActivity(scheme: String?, intent: Intent?) {
        this.startActivity(intent, scheme)
    }

    /**
     * Hides the soft keyboard on any touch-down the activity receives, which happens only when no
     * child view consumes the touch.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        try {
            event?.let {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // 隐藏键盘
                    if (this.currentFocus?.windowToken != null) {
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(this.currentFocus?.windowToken
                                ?: null, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return super.onTouchEvent(event)
    }

    /**
     * Page name shared by the view log in onCreate and the failure click log.
     */
    override fun pageName(): String {
        return "horai_login"
    }
}
