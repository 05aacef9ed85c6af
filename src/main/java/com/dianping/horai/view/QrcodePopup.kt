/*
 * Shows a QR code for url in a titled dialog with a cancel button. Both url and title are read
 * only in onCreate, so they must be set before the dialog is first shown.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.dianping.horai.base.printer.PrintUtils
import com.dianping.horai.base.utils.dip2px
import com.dianping.horai.common.R

/**
 * 二维码弹窗
 */
class QrcodePopup(context: Context) : Dialog(context) {

    var url = ""
    var title = "扫码下载"

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_qrcode)

        val context = context
        // The same value is used for width and height, so the code is drawn square from the dp_150
        // dimension passed through dip2px.
        val qrcodeSize = context.resources.getDimension(R.dimen.dp_150)
        findViewById<ImageView>(R.id.qrCode).setImageBitmap(
                PrintUtils.createQRImage(url, context.dip2px(qrcodeSize), context.dip2px(qrcodeSize), 0))
        findViewById<TextView>(R.id.titleTextView).text = title
        findViewById<Button>(R.id.cancelButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

}
