/*
 * Shows a phone-number login dialog that asks the server to send an SMS code and then checks the
 * code the user types in. initView wires the controls. Sending goes through sendVerifyCode, and a
 * success status starts a handler-driven countdown that hides the send button. Checking goes
 * through verifyCode, which on success passes a flag to validateSuccessCallback and dismisses the
 * dialog. Both requests run on the shared mapi service and are kept in fields so onStop can abort
 * them. Each button is disabled while its request is out and re-enabled in each of that request's
 * response callbacks.
 */
package com.dianping.horai.login.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.mapimodel.OQWSMSSendCodeResponse
import com.dianping.horai.base.mapimodel.OQWValidateCodeResponse
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.login.R
import com.dianping.model.SimpleMsg
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.yoda.YodaConfirm
import com.meituan.android.yoda.YodaResponseListener
import java.util.ArrayList
import java.util.HashMap

class PhoneLoginDialog : Dialog {

    /**
     * Holds the most recent send-code request so onStop can abort it; each send overwrites it.
     */
    var sendCodeRequest: MApiRequest<*>? = null
    var validateCodeRequest: MApiRequest<*>? = null
    /**
     * Seconds left on the resend countdown; each CLOCK_START resets it to 60 and the handler
     * counts it down.
     */
    var clockCount = 60

    /**
     * Receives the server's firstOpen value after a code is accepted; it stays null with the
     * one-argument constructor, and then success only dismisses the dialog.
     */
    var validateSuccessCallback: ((Boolean) -> Unit)? = null

    /**
     * Message codes for the handler: START shows the timer, RUN ticks it once a second, and END
     * brings back the send button.
     */
    val CLOCK_START = 1
    val CLOCK_RUN = 2
    val CLOCK_END = 3

    /**
     * Built with no looper argument, so it runs on the thread that creates the dialog. Timing:
     * START shows "60s" and queues RUN one second later; each RUN takes one off and shows it, so
     * "0s" appears about 60 s in, and the next RUN finds 0 and sends END, which restores the send
     * button about 61 s after the start.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when {
                msg?.what == CLOCK_START -> {
                    findViewById<TextView>(R.id.clock).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.sendCode).visibility = View.GONE
                    clockCount = 60
                    findViewById<TextView>(R.id.clock).text = "${clockCount}s"
                    sendEmptyMessageDelayed(CLOCK_RUN, 1000)
                }
                msg?.what == CLOCK_RUN -> {
                    if (clockCount == 0) {
                        sendEmptyMessage(CLOCK_END)
                    } else {
                        clockCount -= 1
                        findViewById<TextView>(R.id.clock).text = "${clockCount}s"
                        sendEmptyMessageDelayed(CLOCK_RUN, 1000)
                    }
                }
                msg?.what == CLOCK_END -> {
                    findViewById<TextView>(R.id.clock).visibility = View.GONE
                    findViewById<TextView>(R.id.sendCode).visibility = View.VISIBLE
                }

                else -> super.handleMessage(msg)
            }
        }
    }

    /**
     * Delegates to the plain constructor, then stores the callback.
     */
    constructor(context: Context, validateSuccessCallback: (Boolean) -> Unit) : this(context) {
        this.validateSuccessCallback = validateSuccessCallback
    }

    constructor(context: Context) : super(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Logs a show event before the layout is set; onStop logs the matching dismiss event.
        Statistics.getChannel().writeModelView("phone_login", "phone_login_dialog_show", HashMap<String, Any>())
        //设置不可点击外部取消
        setCanceledOnTouchOutside(false)
        //去标题
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        //引入布局
        setContentView(R.layout.dialog_phone_login)

        // Must run after setContentView, because every listener is looked up through findViewById
        // on this layout.
        initView()
    }

    override fun onStop() {
        super.onStop()
        Statistics.getChannel().writeModelView("phone_login", "phone_login_dialog_dismiss", HashMap<String, Any>())
        // Aborts each request still held in the fields through the shared mapi service; if the
        // service is null, the abort is skipped.
        if (sendCodeRequest != null) {
            val service = HoraiServiceManager.mapiService()
            service?.abort(sendCodeRequest, null, true)
        }
        if (validateCodeRequest != null) {
            val service = HoraiServiceManager.mapiService()
            service?.abort(validateCodeRequest, null, true)
        }
    }

    fun initView() {
        findViewById<TextView>(R.id.sendCode).setOnClickListener {
            Statistics.getChannel().writeModelView("phone_login", "send_code", HashMap<String, Any>())
            // An empty number only shows a toast; otherwise the button stays disabled until a
            // response callback re-enables it, so repeated taps cannot send twice meanwhile.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.mobileInput).editableText.toString())) {
                showToast("手机号不能为空")
            } else {
                sendVerifyCode(findViewById<EditText>(R.id.mobileInput).editableText.toString())
                findViewById<TextView>(R.id.sendCode).isEnabled = false
            }
        }

        findViewById<Button>(R.id.verifyBtn).setOnClickListener {
            Statistics.getChannel().writeModelView("phone_login", "validate_code", HashMap<String, Any>())
            // The phone is checked before the code, so when both are empty only the phone toast
            // appears.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.mobileInput).editableText.toString())) {
                showToast("手机号不能为空")
            } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.codeInput).editableText.toString())) {
                showToast("验证码不能为空")
            } else {
                verifyCode(findViewById<EditText>(R.id.mobileInput).editableText.toString(), findViewById<EditText>(R.id.codeInput).editableText.toString())
                findViewById<Button>(R.id.verifyBtn).isEnabled = false
            }
        }

        findViewById<EditText>(R.id.mobileInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the length is checked: for example, 10 characters grays out and disables
                // the send button, and typing the 11th enables it again.
                if (findViewById<EditText>(R.id.mobileInput).editableText.toString().length < 11) {
                    findViewById<TextView>(R.id.sendCode).setTextColor(context.resources.getColor(R.color.btn_theme_disable))
                    findViewById<TextView>(R.id.sendCode).isEnabled = false
                } else {
                    findViewById<TextView>(R.id.sendCode).setTextColor(context.resources.getColor(R.color.cancel_text_color))
                    findViewById<TextView>(R.id.sendCode).isEnabled = true
                }
            }
        })

        // Dismissing also leads to onStop, which logs the event and aborts pending requests.
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Called only after a send returns status 2000.
     */
    fun clockStart() {
        handler.sendEmptyMessage(CLOCK_START)
    }

    /**
     * Sends the phone as a query parameter on an uncached GET. Status 2000 shows a toast and
     * starts the countdown. Status 1012 or 1013 starts YodaConfirm with the response's requestCode
     * and resends the same number when it responds. Any other result shows the server's
     * errorDescription or a default text.
     */
    fun sendVerifyCode(mobile: String) {
        val url = Uri.parse("https://mapi.service.example/mapi/queue/sendcode.oqw").buildUpon()
                .appendQueryParameter("phone", mobile)
                .build().toString()
        //创建request
        sendCodeRequest = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWSMSSendCodeResponse.DECODER)
        // 创建异步请求
        val service = HoraiServiceManager.mapiService()
        service?.exec(sendCodeRequest, object : ModelRequestHandler<OQWSMSSendCodeResponse>() {
            override fun onRequestFailed(request: MApiRequest<OQWSMSSendCodeResponse>?, error: SimpleMsg?) {
                findViewById<TextView>(R.id.sendCode).isEnabled = true
                showToast("发送失败，请重试")
            }

            override fun onRequestFinish(request: MApiRequest<OQWSMSSendCodeResponse>?, result: OQWSMSSendCodeResponse?) {
                // Re-enabled before the status is checked; on 2000 the countdown hides the button
                // right away.
                findViewById<TextView>(R.id.sendCode).isEnabled = true
                if (result != null && result.statusCode == 2000) {
                    showToast("发送成功")
                    clockStart()
                } else if (result != null && result.statusCode == 1012 || result != null && result.statusCode == 1013) {
                    //需要验证
                    val activity = scanForActivity(context)
                    // Without a hosting activity, the confirm step is skipped and nothing is
                    // shown.
                    activity ?: return

                    YodaConfirm.getInstance(activity, object : YodaResponseListener {
                        override fun onYodaResponse(requestCode: String, responseCode: String) {
                            // Resends to the same number, which replaces sendCodeRequest with a
                            // new request.
                            sendVerifyCode(mobile)
                        }

                        override fun onError(requestCode: String?, error: com.meituan.android.yoda.retrofit.Error?) {
                            HoraiToastUtil.showShort(scanForActivity(context), "验证失败，请重试")
                        }

                        override fun onCancel(requestCode: String) {
                            HoraiToastUtil.showShort(scanForActivity(context), "验证失败，请重试")
                        }
                    }).startConfirm(result.requestCode)
                } else {
                    showToast(result?.errorDescription ?: "发送失败，请重试")
                }
            }
        })
    }

    /**
     * The post arguments alternate key and value, giving phone=mobile and code=code.
     */
    fun verifyCode(mobile: String, code: String) {
        val argArr = ArrayList<String>()
        argArr.add("phone")
        argArr.add(mobile)
        argArr.add("code")
        argArr.add(code)
        //创建request
        validateCodeRequest = BasicMApiRequest.mapiPost(
                "https://mapi.service.example/mapi/queue/validatecodev2.oqw",
                OQWValidateCodeResponse.DECODER,
                *argArr.toTypedArray())
        // 创建异步请求
        val service = HoraiServiceManager.mapiService()
        service?.exec(validateCodeRequest, object : ModelRequestHandler<OQWValidateCodeResponse>() {
            override fun onRequestFailed(request: MApiRequest<OQWValidateCodeResponse>?, error: SimpleMsg?) {
                findViewById<Button>(R.id.verifyBtn).isEnabled = true
                showToast("网络错误")
            }

            override fun onRequestFinish(request: MApiRequest<OQWValidateCodeResponse>?, result: OQWValidateCodeResponse?) {
                findViewById<Button>(R.id.verifyBtn).isEnabled = true
                // Only status 2000 counts as success: the callback gets validateCodeMsg.firstOpen,
                // then the dialog closes.
                if (result != null && result.statusCode == 2000) {
                    validateSuccessCallback?.invoke(result.validateCodeMsg.firstOpen)
                    dismiss()
                } else {
                    showToast(result?.errorDescription ?: "验证失败，请重试")
                }
            }
        })
    }

    /**
     * Any duration other than LENGTH_SHORT, such as LENGTH_LONG, shows a long toast.
     */
    fun showToast(text: String, duration: Int = Toast.LENGTH_SHORT) {
        if (duration == Toast.LENGTH_SHORT) {
            HoraiToastUtil.showShort(this, text)
        } else {
            HoraiToastUtil.showLong(this, text)
        }
    }

    /**
     * Follows the baseContext chain of ContextWrappers until it reaches an Activity. A null
     * context, or a chain that ends in a plain Context, gives null. For example, a theme wrapper
     * around an activity resolves in one recursive step.
     */
    fun scanForActivity(cont: Context?): FragmentActivity? {
        cont ?: return null

        if (cont is Activity)
            return cont as FragmentActivity
        else if (cont is ContextWrapper)
            return scanForActivity(cont.baseContext)
        else
            return null
    }

}
