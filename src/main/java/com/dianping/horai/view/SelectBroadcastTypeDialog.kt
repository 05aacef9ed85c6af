/*
 * A centered dialog offering two choices, adding text or uploading a voice clip. Each choice
 * closes the dialog first and then runs the handler given to setOperateButton; until it is called,
 * both handlers only dismiss.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.dianping.horai.common.R

class SelectBroadcastTypeDialog(context: Context) : Dialog(context, R.style.CenterDialog) {

    /**
     * Default handlers just dismiss, so tapping a button before setOperateButton is called simply
     * closes the dialog.
     */
    private var addTextHandler: (view: View) -> Unit = { dismiss() }
    private var uploadVoiceHandler: (view: View) -> Unit = { dismiss() }

    /**
     * Replaces both handlers at once; the first runs for addTextBtn and the second for
     * addVoiceBtn.
     */
    fun setOperateButton(handler: (view: View) -> Unit, handler2: (view: View) -> Unit) {
        this.addTextHandler = handler
        this.uploadVoiceHandler = handler2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_voice_select_layout)

        findViewById<LinearLayout>(R.id.addTextBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Dismissing before the handler runs means a handler that opens another screen or
                // dialog does so with this one already closed.
                dismiss()
                addTextHandler.invoke(v)
            }
        })

        findViewById<RelativeLayout>(R.id.addVoiceBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                uploadVoiceHandler.invoke(v)
            }
        })

        // Set after setContentView so the window already exists, and placed in the center
        // alongside the CenterDialog style.
        window.setGravity(Gravity.CENTER)
    }
}
