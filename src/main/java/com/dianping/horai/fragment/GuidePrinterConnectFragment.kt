/*
 * Builds the printer-connection step of a setup guide. It nests NewPrinterConnectFragment in a
 * child container. A done button posts the string "finish_guide_action" on the default EventBus. A
 * tip text ends in a link that opens a QR-code download dialog. initView reaches views through
 * view!!, so it must only run once the view exists, which onBaseViewCreated ensures.
 */
package com.dianping.horai.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.saveQrcode
import com.dianping.horai.common.R
import com.dianping.horai.common.getQrcodeUrl
import com.dianping.horai.view.DownloadQrcodeDialog

import org.greenrobot.eventbus.EventBus

class GuidePrinterConnectFragment : HoraiBaseFragment() {

    override fun onBaseCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_guide_printer_connect_layout, container, false)
    }

    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        LogView(this, "queue_setting_guide_printing")
    }

    private fun initView() {
        val fragment = NewPrinterConnectFragment.newInstance(false)
        // A fragment is created every time, but it is added only when the container is empty, so a
        // child the manager restored after recreation is not added a second time.
        if (childFragmentManager.findFragmentById(R.id.connectFragment) == null) {
            childFragmentManager.beginTransaction().add(R.id.connectFragment, fragment).commit()
        }
        view!!.findViewById<Button>(R.id.finishSettingBtn).setOnClickListener {
            EventBus.getDefault().post("finish_guide_action")
            LogClick(this, "queue_setting_guide_printing", "queue_setting_guide_printing_donebtn")
        }
        // Both spans start at the length of the first sentence and end at tip.length, so only the
        // trailing "点此了解 >" is colored and clickable.
        val tip = "如当前无可连接的小票打印机，可跳过此步并完成。" + "点此了解 >"
        val spannable = SpannableString(tip)
        val clickableSpan = object : ClickableSpan() {

            override fun onClick(widget: View) {
                // A span can still be tapped after the fragment is detached, and the activity cast
                // below needs an attached fragment.
                if (isAdded) {
                    LogClick(this, "c_hlylxy1q", "b_90mfmih4")
                    val dialog = DownloadQrcodeDialog(activity as Context)
                    dialog.setDownloadButton {
                        LogClick(this, "c_hlylxy1q", "b_uujq1zkx")
                        // The url arrives in the second callback, which may run after the fragment
                        // has left its activity, so it checks activity and isAdded again before
                        // saving.
                        val qrcodeUrl = getQrcodeUrl({}, { url ->
                            if (activity != null && isAdded) {
                                saveQrcode(activity!!, url, Handler())
                            }
                        })
                        // The returned value is handed to the base fragment's addAutoAbortRequest.
                        addAutoAbortRequest(qrcodeUrl)
                    }
                    dialog.show()
                }
            }

            //只设置文字的颜色，而去掉下划线
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.theme_color)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
                // This sets the TextView's highlight color to transparent, so no colored block is
                // drawn while the link is pressed; it runs on every draw of the span.
                view!!.findViewById<TextView>(R.id.tipTextView)
                    .highlightColor = resources.getColor(android.R.color.transparent)
            }
        }
        spannable.setSpan(
            ForegroundColorSpan(
                resources.getColor(R.color.theme_color)
            ),
            "如当前无可连接的小票打印机，可跳过此步并完成。".length,
            tip.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE

        )
        spannable.setSpan(
            clickableSpan,
            "如当前无可连接的小票打印机，可跳过此步并完成。".length,
            tip.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        view!!.findViewById<TextView>(R.id.tipTextView).text = spannable
        // Without LinkMovementMethod the TextView passes no touches to the ClickableSpan, so the
        // link would not react.
        view!!.findViewById<TextView>(R.id.tipTextView).movementMethod = LinkMovementMethod.getInstance();
    }

    /**
     * Left empty, so this guide step sets up no action bar.
     */
    override fun initActionBar() {

    }
}
