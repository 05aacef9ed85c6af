/*
 * Adjusts the sizes of the account and mobile login pages that the parent pager adapter builds.
 * Each init override first lets the parent build the page, then resizes text from dimension
 * resources and sets the input rows to the dp52 height. The mobile page also resizes and pads its
 * code button. refreshView sets the username hint by login mode and can clear both credential
 * fields.
 */
package com.dianping.horai.login.view

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.utils.app
import com.dianping.horai.login.R
import com.meituan.epassport.core.controller.extra.DefaultPagerAdapter
import com.meituan.epassport.core.view.CountdownButton
import com.meituan.epassport.core.view.TickerInputText

class LoginPagerAdapter(onClick: DefaultPagerAdapter.PagerListener) : DefaultPagerAdapter(onClick) {
    override fun initAccountView(view: LinearLayout?) {
        // The parent runs first so the buttons and fields resized below are already set up.
        super.initAccountView(view)
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the text from being scaled
        // a second time.
        accountButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            app().resources.getDimension(R.dimen.text_size_14))
        setViewHeight(username)
        setViewHeight(password)
    }

    override fun initMobileView(view: LinearLayout?) {
        super.initMobileView(view)
        mobileButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            app().resources.getDimension(R.dimen.text_size_14))
        // Both lookups are null-safe, so a layout missing either id is left unchanged.
        val inputText = view?.findViewById<TickerInputText>(com.meituan.epassport.R.id.container_phone)
        inputText?.let {
            val params = inputText.layoutParams
            // toInt truncates the float pixels; for example, 52dp at density 1.5 gives 78.
            params.height = app().resources.getDimension(R.dimen.dp52).toInt()
            inputText.layoutParams = params
        }
        val getCode = view?.findViewById<CountdownButton>(com.meituan.epassport.R.id.button_getCode)
        getCode?.let {
            val codeParams = getCode.layoutParams
            codeParams.height = app().resources.getDimension(R.dimen.dp30).toInt()
            codeParams.width = app().resources.getDimension(R.dimen.dp96).toInt()
            getCode.layoutParams = codeParams
            val px = app().resources.getDimension(R.dimen.dp10).toInt()
            getCode.setPadding(px, 0, px, 0)
            // Matches the fixed 96dp width, so the button keeps that size.
            getCode.minWidth = app().resources.getDimension(R.dimen.dp96).toInt()
            getCode.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                app().resources.getDimension(R.dimen.text_size_12))
        }
        setViewHeight(phoneNumber)
        setViewHeight(verificationCode)
    }


    /**
     * Null views are skipped, and writing the params back applies the new height.
     */
    private fun setViewHeight(en: View?) {
        en?.let {
            val phoneLayoutParams = it.layoutParams
            phoneLayoutParams.height = app().resources.getDimension(R.dimen.dp52).toInt()
            it.layoutParams = phoneLayoutParams
        }
    }

    fun refreshView(isCheckout: Boolean) {
        // Returns early until the account view has been built.
        if (username == null) return
        if (HoraiAccountManager.getInstance().isRmsLogin) {
            username.hint = "请输入账号或手机号"
        } else {
            username.hint = "请输入账号"
        }
        // With false, the typed text is kept and only the hint changes.
        if (isCheckout) {
            username.text.clear()
            password.text.clear()
        }
    }

}
