/*
 * Shows a borderless dialog with a caller-supplied title that closes when the skip button is
 * tapped or the user touches outside it; all view setup happens in onCreate.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.dianping.horai.common.R

/**
 * Description: 预约单超时弹窗
 */
class ReserveTimeoutDialog(
    context: Context,
    private val titleText: String
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_reserve_timeout)
        // Replaces the default window background with transparency, so only the inflated layout is
        // drawn.
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        // 设置标题文本
        findViewById<TextView>(R.id.tvTitle).text = titleText

        // 关闭/跳过按钮
        findViewById<TextView>(R.id.btnSkip).setOnClickListener {
            dismiss()
        }

        setCanceledOnTouchOutside(true)
    }
}
