/*
 * Lets the user choose between the main screen and the second screen for taking numbers. Each
 * option calls the matching Callback method and then closes the dialog.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.LinearLayout

import com.dianping.horai.common.R

/**
 * 选择副屏，主屏取号对话框
 */
class ChooseSelfTakeScreenDialog(context: Context, val callback: Callback? = null) : Dialog(context, R.style.CenterDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_choose_self_take_num_screen)

        // With no callback, a tap only closes the dialog.
        findViewById<LinearLayout>(R.id.mainScreenTv).setOnClickListener {
            callback?.onMainSelected()
            dismiss()
        }

        findViewById<LinearLayout>(R.id.secondScreenTv).setOnClickListener {
            callback?.onSecondSelected()
            dismiss()
        }
    }

    interface Callback {

        fun onMainSelected()

        fun onSecondSelected()
    }
}
