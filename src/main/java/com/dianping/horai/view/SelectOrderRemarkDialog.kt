/*
 * Shows a centered dialog with no title that lists the shop's configured remarks as tags, with a
 * fixed first entry placed ahead of them. Tapping a tag sends its text to the registered
 * OnOperateListener's onSubmit and then closes the dialog.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.Window

import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.common.R
import kotlinx.android.synthetic.main.dialog_order_remark_layout.*

/**
 * 选择单个备注
 */
class SelectOrderRemarkDialog(context: Context) : Dialog(context, R.style.CenterDialog) {

    // Set directly or through setOpearteButton(OnOperateListener); when it is null, a tag tap only
    // dismisses the dialog.
    var onOprateListener: SelectOrderRemarkDialog.OnOperateListener? = null
    private var clickHandler: ((value: String) -> Unit)? = { _ -> dismiss() }


    fun setOpearteButton(handler: ((value: String) -> Unit)) {
        this.clickHandler = handler
    }

    fun setOpearteButton(operateListener: OnOperateListener) {
        this.onOprateListener = operateListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_order_remark_layout)
        // The remark list is read from the ShopConfigManager singleton each time the dialog is
        // created. An empty list hides the tag view entirely, so the fixed entry never appears by
        // itself.
        if (ShopConfigManager.getInstance().remarkList.size == 0) {
            tagTextView?.visibility = GONE
        } else {
            // The fixed option goes at index 0 so that it comes before every configured remark;
            // for example, remarks [A, B] become [fixed, A, B].
            var dataList = ArrayList<String>()
            dataList.add("无需备注")
            dataList.addAll(ShopConfigManager.getInstance().remarkList)
            tagTextView?.tagList = dataList
            tagTextView?.setOnItemClickListener {
                onOprateListener?.onSubmit(it)
                dismiss()
            }
            tagTextView?.visibility = VISIBLE
        }
        window.setGravity(Gravity.CENTER)
    }

    interface OnOperateListener {
        fun onCancel()
        fun onSubmit(content: String)
    }
}
