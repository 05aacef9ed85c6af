/*
 * Dialog that shows a download QR code, using a larger layout on big screens. The download button
 * runs downloadHandler and then dismisses. When the printer service reports isPos(), the button is
 * hidden and gets no listener.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView

import com.dianping.horai.base.HoraiInitApp
import com.dianping.horai.base.printer.IPrinterService
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.common.R

class DownloadQrcodeDialog(context: Context?): Dialog(context) {

    /**
     * The default handler only closes the dialog. setDownloadButton replaces it, and the button
     * reads the handler at click time, so it can be set before or after show.
     */
    private var downloadHandler: (View) -> Unit = { _ ->
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(if (isBigScreen()) R.layout.dialog_download_qrcode_hd else R.layout.dialog_download_qrcode)
        findViewById<ImageView>(R.id.image_close).setOnClickListener {
            dismiss()
        }
        val printerService: IPrinterService = HoraiInitApp.getInstance().getPrinterService()
        if (printerService.isPos()) findViewById<Button>(R.id.button_download).visibility = View.GONE
        else {
            findViewById<Button>(R.id.button_download).visibility = View.VISIBLE
            findViewById<Button>(R.id.button_download).setOnClickListener {
                downloadHandler(it)
                dismiss()
            }
        }
    }

    fun setDownloadButton(handler: (View) -> Unit) {
        downloadHandler = handler
    }
}
