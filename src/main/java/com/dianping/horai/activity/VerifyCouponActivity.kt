/*
 * Lets staff type a coupon code on an on-screen number keyboard, verify it, and see the pending
 * coupons. onCreate wires the action bar help dialog, loads the coupon list, sets up the views and
 * shows a guide popup once when the main thread goes idle. refreshCouponList fills the shared list
 * and count label. It runs again after a successful verification and when a returned screen
 * reports result code 1009. isShowKey tracks whether the keyboard panel is open and is shared by
 * two click handlers, while listener edits couponEditView at the cursor and sets whether
 * confirmBtn is enabled.
 */
package com.dianping.horai.activity

import android.content.Intent
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.dianping.edmobile.base.utils.IdleHandlerUtil
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.model.CouponInfo
import com.dianping.horai.base.utils.getUriScheme
import com.dianping.horai.base.utils.setHasShowGuide2
import com.dianping.horai.base.utils.showGuide2
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.getCouponList
import com.dianping.horai.common.verifyCoupon
import com.dianping.horai.view.VipInfoGuidePop
import com.dianping.horai.view.VipInstructionDialog
import com.dianping.horai.view.VipUserDialog
import kotlinx.android.synthetic.main.activity_verify_coupon_layout.*

class VerifyCouponActivity : BaseHoraiActivity() {
    // True while couponKeyboardLayout is visible; the close toggle and the edit-field click both
    // read and flip it, so every path that shows or hides the panel must update it.
    private var isShowKey = false

    // Filled in place by refreshCouponList and handed to the coupon list screen as a parcelable
    // extra.
    var list = ArrayList<CouponInfo>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_verify_coupon_layout)
        initActionBar(R.layout.actionbar_vip_coupon_layout, true)
        title = "VIP免排队"
        // The ?. chain skips the help icon setup entirely when there is no action bar or no custom
        // view.
        val questionImageView = supportActionBar?.customView?.findViewById<ImageView>(R.id.questionImageView)
        questionImageView?.visibility = View.VISIBLE
        questionImageView?.setOnClickListener {
            val instructionDialog = VipInstructionDialog(this)
            instructionDialog.setOnPositive(View.OnClickListener {
                instructionDialog.dismiss()
            })
            instructionDialog.show()
        }
        refreshCouponList()
        initView()
        // A y offset of minus the custom view's height lifts the popup by that height, so its top
        // lines up with the top of the bar rather than its bottom.
        IdleHandlerUtil.addIdleHandler(Runnable {
            // The flag is stored before anything is shown, so the guide is skipped on later visits
            // even when no custom view was there to anchor it.
            if (!showGuide2()) {
                //第一次进入，才显示
                setHasShowGuide2()
                val guidePop = VipInfoGuidePop(this)
                val supportActionBar = supportActionBar
                if (supportActionBar != null) {
                    if (supportActionBar.customView != null) {
                        guidePop.showAsDropDown(supportActionBar.customView, 0, -supportActionBar.customView!!.height)
                    }
                }
            }
        })
    }

    fun refreshCouponList() {
        // The first lambda shows the load-failure dialog; the second receives the count and the
        // coupons.
        val request = getCouponList({
            val dialog = CommonDialog(this)
            dialog.setTitle("加载失败")
            dialog.setContent("优惠券加载失败，请检查网络后重试")
            dialog.setIgnoreButton("知道了") {
                dialog.dismiss()
            }
            dialog.show()
        }, { couponCount, couponList ->
            couponCountTextView.text = "待用券($couponCount)"
            // Clearing and refilling keeps the same ArrayList instance rather than assigning a new
            // one.
            list.clear()
            list.addAll(couponList)
        })
        addAutoAbortRequest(request)
    }

    private lateinit var keyboard: Keyboard

    fun initView() {
        keyboard = Keyboard(this, R.xml.coupon_keyborad_number)
        couponKeyboardView.keyboard = keyboard
        couponKeyboardView.isEnabled = true
        couponKeyboardView.isPreviewEnabled = false
        couponKeyboardView.setOnKeyboardActionListener(listener)
        // Opening the keyboard hides couponListHotspot and closing it shows the hotspot again;
        // qrCode is hidden in both cases.
        closeCouponKeyboard.setOnClickListener {
            if (isShowKey) {
                couponKeyboardLayout.visibility = View.GONE
                couponListHotspot.visibility = View.VISIBLE
                qrCode.visibility = View.GONE
                isShowKey = false
            } else {
                couponKeyboardLayout.visibility = View.VISIBLE
                couponListHotspot.visibility = View.GONE
                qrCode.visibility = View.GONE
                isShowKey = true
            }
        }
        confirmBtn.setOnClickListener {
            val code = couponEditView.text.toString()
            // Only exactly four characters pass; "123" or "12345" gets the invalid-code toast,
            // even though confirmBtn is enabled at five.
            if (!TextUtils.isEmpty(code) && code.length == 4) {
                // The first lambda shows the message string it receives, and its parameter shadows
                // the outer code. On success the VIP dialog is shown, the coupon list reloads and
                // the field is cleared for the next code.
                val verifyCounpon = verifyCoupon(0, code, { code ->
                    HoraiToastUtil.showShort(this@VerifyCouponActivity, code)
                }, { verifyCoupon ->
                    VipUserDialog(this@VerifyCouponActivity, verifyCoupon.vipLevel, verifyCoupon.userPicUrl, verifyCoupon.userTags).show()
                    refreshCouponList()
                    couponEditView.text.clear()
                })
                addAutoAbortRequest(verifyCounpon)
            } else {
                HoraiToastUtil.showShort(this, "输入的验证码非法，请重新输入")
            }
        }

        //EditText 绑定事件
        //禁止打开系统键盘
        try {
            // Calling setShowSoftInputOnFocus(false) by reflection keeps the system keyboard from
            // opening on focus while the cursor stays visible. Any exception is swallowed, which
            // leaves the default behaviour in place.
            val cls = EditText::class.java
            val setShowSoftInputOnFocus =
                    cls.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType)
            setShowSoftInputOnFocus.isAccessible = true
            setShowSoftInputOnFocus.invoke(couponEditView, false)
        } catch (e: Exception) {
        }
        //显示键盘光标
        try {
            // This is a separate try, so a failure here does not undo the call above.
            val cls = EditText::class.java
            val setSoftInputShownOnFocus =
                    //noinspection JavaReflectionMemberAccess
                    cls.getMethod("setSoftInputShownOnFocus", Boolean::class.javaPrimitiveType)
            setSoftInputShownOnFocus.isAccessible = true
            setSoftInputShownOnFocus.invoke(couponEditView, false)
        } catch (e: Exception) {
        }
        // Tapping the field only opens the panel and never closes it; only closeCouponKeyboard
        // closes it.
        couponEditView.setOnClickListener {
            if (!isShowKey) {
                couponKeyboardLayout.visibility = View.VISIBLE
                couponListHotspot.visibility = View.GONE
                qrCode.visibility = View.GONE
                isShowKey = true
            }
        }
        couponSettingView.setOnClickListener {
            this.startActivity("settingcoupon")
        }
        couponListHotspot.setOnClickListener {
            val uri = Uri.parse(getUriScheme() + "listcoupon")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.putParcelableArrayListExtra("coupon_list_data", list)
            // The returned resultCode, not this request code, decides whether the list refreshes.
            startActivityForResult(intent, 1019)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 1009) {
            refreshCouponList()
        }
    }

    override fun pageName(): String {
        return "coupon_verify"
    }

    private val listener = object : KeyboardView.OnKeyboardActionListener {
        override fun onPress(primaryCode: Int) {}

        override fun onRelease(primaryCode: Int) {}

        // Every key acts at selectionStart. For "12|3" (start 2), delete removes index 1 and
        // leaves "1|3". Left and right move the cursor one step and stop at either end, and any
        // other code is converted to its character and inserted at the cursor.
        override fun onKey(primaryCode: Int, keyCodes: IntArray) {
            val editable = couponEditView.text
            val start = couponEditView.selectionStart
            if (primaryCode == Keyboard.KEYCODE_CANCEL) { // 清空
                editable!!.clear()
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) { // 回退
                if (editable != null && editable.length > 0 && start > 0) {
                    editable.delete(start - 1, start)
                }
            } else if (primaryCode == 57419) { // 左移动
                if (start > 0) {
                    couponEditView.setSelection(start - 1)
                }
            } else if (primaryCode == 57421) { // 右移动
                if (start < couponEditView.length()) {
                    couponEditView.setSelection(start + 1)
                }
            } else { // 输入键盘值
                editable.insert(start, Character.toString(primaryCode.toChar()))
            }
            // The button state is recomputed after every key, including clear, so it becomes
            // disabled again when the text drops below four characters.
            confirmBtn.isEnabled = editable.length >= 4
        }

        override fun onText(text: CharSequence) {}

        override fun swipeLeft() {}

        override fun swipeRight() {}

        override fun swipeDown() {}

        override fun swipeUp() {}
    }
}
