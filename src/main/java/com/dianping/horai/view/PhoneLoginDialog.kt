/*
 * A phone-number login dialog that works in two steps: send a verification code by SMS, then check
 * that code. A Handler drives a countdown that, after a successful send, replaces the send button
 * with a seconds label and brings the button back when the count ends. The requests for both steps
 * are kept in fields so that onStop can abort any that are still in flight. When the code checks
 * out, the caller's callback gets the server's firstOpen flag and the dialog dismisses itself. All
 * user messages go through one reused Toast.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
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
import com.dianping.horai.R
import com.dianping.horai.mapimodel.OQWResponse
import com.dianping.horai.mapimodel.OQWValidateCodeResponse
import com.dianping.horai.utils.mapiService
import com.dianping.model.SimpleMsg
import com.meituan.android.common.statistics.Statistics

class PhoneLoginDialog:Dialog{

    constructor(context: Context):super(context)

    var toast: Toast? = null
    /**
     * Seconds left in the countdown, which CLOCK_START resets to 60 each time a send succeeds.
     */
    var clockCount: Int = 60

    val CLOCK_START: Int = 1
    val CLOCK_RUN: Int = 2
    val CLOCK_END: Int = 3
    var sendCodeRequest: MApiRequest<*>? = null
    var validateCodeRequest: MApiRequest<*>? = null

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog. The
     * findViewById calls below need that to be the UI thread.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            val what: Int? = msg?.what
            if (what != null && what == CLOCK_START) {
                findViewById<TextView>(R.id.clock).visibility = View.VISIBLE
                findViewById<TextView>(R.id.sendCode).visibility = View.GONE

                clockCount = 60
                findViewById<TextView>(R.id.clock).text = clockCount.toString() + "s"
                // Each tick schedules the next one a second later, so the countdown is a chain of
                // delayed messages rather than a timer.
                sendEmptyMessageDelayed(CLOCK_RUN, 1000)
            } else if (what != null && what == CLOCK_RUN) {
                // From a fresh start the label shows 60s, then 59s down to 0s; one tick later
                // CLOCK_END fires, so the send button comes back about 61 seconds after the start.
                if (clockCount == 0) {
                    sendEmptyMessage(CLOCK_END)
                } else {
                    clockCount--
                    findViewById<TextView>(R.id.clock).text = clockCount.toString() + "s"
                    sendEmptyMessageDelayed(CLOCK_RUN, 1000)
                }
            } else if (what != null && what == CLOCK_END) {
                findViewById<TextView>(R.id.clock).visibility = View.GONE
                findViewById<TextView>(R.id.sendCode).visibility = View.VISIBLE
            } else {
                super.handleMessage(msg)
            }
        }
    }

    //成功回调
    var validateSuccessCallback: ((Boolean) -> Unit)? = null

    /**
     * Use this constructor when the caller needs the login result; the single-argument one leaves
     * the callback null, so a successful check only dismisses the dialog.
     */
    constructor(context: Context,validateSuccessCallback: (Boolean)->Unit):this(context){
        this.validateSuccessCallback = validateSuccessCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Statistics.getChannel().writeModelView("phone_login", "phone_login_dialog_show", hashMapOf<String, Any>())
        setCanceledOnTouchOutside(false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_phone_login)
        initView()
    }

    /**
     * Aborting here keeps a late response from touching views or calling back after the dialog has
     * stopped.
     */
    override fun onStop() {
        super.onStop()
        Statistics.getChannel().writeModelView("phone_login", "phone_login_dialog_dismiss", hashMapOf<String, Any>())
        sendCodeRequest?.let {
            mapiService().abort(it, null, true)
        }
        validateCodeRequest?.let {
            mapiService().abort(it, null, true)
        }
    }

    fun initView() {
        findViewById<TextView>(R.id.sendCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                Statistics.getChannel().writeModelView("phone_login", "send_code", hashMapOf<String, Any>())
                val mobile = findViewById<EditText>(R.id.mobileInput)
                // An empty number stops here with a toast, so no request is built.
                if (TextUtils.isEmpty(mobile.editableText.toString())) {
                    showToast("手机号不能为空", 0)
                    return
                }
                sendVerifyCode(findViewById<EditText>(R.id.mobileInput).editableText.toString())
                // Disabled until the request fails or finishes, which stops double sends; both
                // callbacks in sendVerifyCode turn it back on.
                findViewById<TextView>(R.id.sendCode).isEnabled = false
            }

        })

        findViewById<Button>(R.id.verifyBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                Statistics.getChannel().writeModelView("phone_login", "validate_code", hashMapOf<String, Any>())
                val mobile = findViewById<EditText>(R.id.mobileInput)
                if (TextUtils.isEmpty(mobile.editableText.toString())) {
                    showToast("手机号不能为空", 0)
                    return
                }
                val code = findViewById<EditText>(R.id.codeInput)
                if (TextUtils.isEmpty(code.editableText.toString())) {
                    showToast("验证码不能为空", 0)
                    return
                }
                verifyCode(findViewById<EditText>(R.id.mobileInput).editableText.toString(), findViewById<EditText>(R.id.codeInput).editableText.toString())
                // Re-enabled by either callback in verifyCode, so only one check is in flight at a
                // time.
                findViewById<Button>(R.id.verifyBtn).isEnabled = false
            }

        })

        findViewById<EditText>(R.id.mobileInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fewer than 11 characters greys out and disables the send button; 11 or more
                // turns it back on. Each keystroke re-evaluates this, so it can turn on a button
                // that an earlier click disabled.
                if (findViewById<EditText>(R.id.mobileInput).editableText.toString().length < 11) {
                    findViewById<TextView>(R.id.sendCode).setTextColor(context.resources.getColor(R.color.btn_theme_disable))
                    findViewById<TextView>(R.id.sendCode).isEnabled = false
                } else {
                    findViewById<TextView>(R.id.sendCode).setTextColor(context.resources.getColor(R.color.cancel_text_color))
                    findViewById<TextView>(R.id.sendCode).isEnabled = true
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        findViewById<ImageView>(R.id.closeBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                dismiss()
            }

        })

    }

    fun clockStart() {
        handler.let {
            it.sendEmptyMessage(CLOCK_START)
        }
    }

    fun sendVerifyCode(mobile: String) {
        // The phone number goes in as a query parameter of a GET, and responses are not cached, so
        // every click reaches the server.
        val url = Uri.parse("https://api.queue.example/mapi/queue/sendcode.oqw")
                .buildUpon()
                .appendQueryParameter("phone", mobile)
                .build().toString()
        sendCodeRequest = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWResponse.DECODER)
        mapiService().exec(sendCodeRequest, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                findViewById<TextView>(R.id.sendCode).isEnabled = true
                showToast("发送失败，请重试", 0)
            }

            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                findViewById<TextView>(R.id.sendCode).isEnabled = true
                // Only statusCode 2000 counts as sent. Any other code, or a null result, shows the
                // server's errorDescription, or a generic retry message if that is missing.
                if (result != null && result.statusCode == 2000) {
                    showToast("发送成功", 0)
                    clockStart()
                } else {
                    val msg = result?.errorDescription ?: "发送失败，请重试"
                    showToast(msg, 0)
                }
            }
        })
    }

    fun verifyCode(mobile: String, code: String) {
        // mapiPost takes form fields as alternating name and value strings, so the order here
        // pairs phone with mobile and code with code.
        val params: Array<String> = arrayListOf<String>("phone", mobile, "code", code).toTypedArray()
        validateCodeRequest = BasicMApiRequest.mapiPost("https://api.queue.example/mapi/queue/validatecodev2.oqw", OQWValidateCodeResponse.DECODER, *params)
        mapiService().exec(validateCodeRequest, object : ModelRequestHandler<OQWValidateCodeResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWValidateCodeResponse>?, error: SimpleMsg?) {
                findViewById<Button>(R.id.verifyBtn).isEnabled = true
                showToast("网络错误", 0)
            }

            override fun onRequestFinish(req: MApiRequest<OQWValidateCodeResponse>?, result: OQWValidateCodeResponse?) {
                findViewById<Button>(R.id.verifyBtn).isEnabled = true
                // On success the callback runs before dismiss(), and it receives
                // validateCodeMsg.firstOpen from the response.
                if (result != null && result.statusCode == 2000) {
                    validateSuccessCallback?.let {
                        it.invoke(result.validateCodeMsg.firstOpen)
                    }
                    dismiss()
                } else {
                    val msg = result?.errorDescription ?: "验证失败，请重试"
                    showToast(msg, 0)
                }
            }
        })
    }

    /**
     * Duration 0 is Toast.LENGTH_SHORT. A single Toast is created on first use and then only has
     * its text and duration replaced, so a new message overwrites the one on screen instead of
     * queuing behind it.
     */
    private fun showToast(text: String, duration: Int) {
        if (context == null) {
            return
        }
        if (toast == null) {
            toast = Toast.makeText(context, text, duration)
                    .apply {
                        setGravity(Gravity.CENTER, 0, 0)
                        show()
                    }
        } else {
            toast!!.setText(text)
            toast!!.setDuration(duration)
        }
        toast!!.show()
    }

}
