/*
 * Shows a notice that the queueing service is enabled, either as one page or as two. isNext
 * records whether the last page is on screen. oneTip sets it at once, so the first tap dismisses
 * the dialog. firstTip leaves it false, so the first tap moves to nextTip and the second tap
 * dismisses. The choice between them depends on whether getShopId() is negative.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.Window
import android.widget.TextView
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.common.R

class OpenTipDialog(context: Context) : Dialog(context) {
    /**
     * False only while the first of two pages is showing.
     */
    var isNext = false
    override fun onCreate(savedInstanceState: Bundle?) {
        setCanceledOnTouchOutside(false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_open_tip_layout)
        if (getShopId() < 0) {
            oneTip()
        } else {
            firstTip()
        }
        findViewById<TextView>(R.id.submitButton).setOnClickListener {
            if (!isNext) {
                isNext = true
                nextTip()
            } else {
                dismiss()
            }
        }
    }

    private fun oneTip(){
        val title = SpannableString("提示")
        findViewById<TextView>(R.id.title).setText(title)
        findViewById<TextView>(R.id.content).setText("恭喜，排队业务已开通成功！")
        findViewById<TextView>(R.id.submitButton).setText("知道了")
        isNext = true
    }

    private fun firstTip() {
        val title = SpannableString("提示 (1/2)")
        // Offsets 3 to 8 cover "(1/2)" in "提示 (1/2)", shrinking the page counter to 80% size; the
        // grey span on the next line covers the same range.
        title.setSpan(RelativeSizeSpan(0.8f), 3, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        title.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), 3, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.title).setText(title)
        findViewById<TextView>(R.id.content).setText("恭喜，排队业务已开通成功！")
        findViewById<TextView>(R.id.submitButton).setText("下一条")
    }

    private fun nextTip() {
        val title = SpannableString("提示 (2/2)")
        title.setSpan(RelativeSizeSpan(0.8f), 3, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#999999"))
        title.setSpan(colorSpan, 3, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.title).setText(title)

        val content = SpannableString("线上取号已启用，顾客可使用美团/大众点评APP取号。\n您可至 [设置] - [排队等位] - [美团/大众点评APP取号] 进行修改。")
        // Index 26 is the newline and 67 is the full length, so 27 to 67 makes the whole second
        // line smaller and grey. These offsets must be recomputed if the text changes.
        content.setSpan(RelativeSizeSpan(0.8f), 27, 67, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        content.setSpan(colorSpan, 27, 67, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // Range 31 to 35 is "[设置]" and 38 to 44 is "[排队等位]"; the third bold span runs from 47 to
        // the end, covering "[美团/大众点评APP取号] 进行修改。".
        content.setSpan(StyleSpan(Typeface.BOLD), 31, 35, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        content.setSpan(StyleSpan(Typeface.BOLD), 38, 44, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        content.setSpan(StyleSpan(Typeface.BOLD), 47, 67, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.content).setText(content)
        findViewById<TextView>(R.id.submitButton).setText("知道了")
    }
}
