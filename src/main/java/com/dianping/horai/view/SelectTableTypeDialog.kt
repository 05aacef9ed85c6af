/*
 * Shows a centered dialog with no title whose vertical list shows table types through a
 * QueueTableTypeAdapter built from the constructor's list. Tapping a row passes its QueueTableInfo
 * to OnOperateListener.onSubmit if a listener is set, then dismisses the dialog. updateData
 * replaces the adapter's rows and redraws the list.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.Window

import com.dianping.horai.adapter.QueueTableTypeAdapter
import com.dianping.horai.base.model.QueueTableInfo
import com.dianping.horai.common.R
import kotlinx.android.synthetic.main.dialog_table_select_layout.*

/**
 * 提示选择桌型
 */
class SelectTableTypeDialog(context: Context, initData: MutableList<QueueTableInfo>) :
    Dialog(context, R.style.CenterDialog) {

    var onOperateListener: OnOperateListener? = null
    private var clickHandler: ((data: QueueTableInfo) -> Unit)? = { _ -> dismiss() }
    // The adapter is built once at construction and shared by onCreate and updateData, so it is
    // never null when either one runs.
    private var adapter: QueueTableTypeAdapter = QueueTableTypeAdapter(initData, context)

    fun setOperateButton(handler: ((data: QueueTableInfo) -> Unit)) {
        this.clickHandler = handler
    }

    fun setOperateButton(operateListener: OnOperateListener) {
        this.onOperateListener = operateListener
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_table_select_layout)
        //设置列表
        tableListView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The row click listener is registered before the adapter is attached to the list below.
        adapter.setItemClickListener(object : QueueTableTypeAdapter.OnItemClickListener {
            override fun onClick(data: QueueTableInfo) {
                if (onOperateListener != null) {
                    onOperateListener?.onSubmit(data)
                }
                // The dialog dismisses after any row tap, whether or not a listener was set.
                dismiss()
            }

        })
        tableListView.adapter = adapter
        window.setGravity(Gravity.CENTER)
    }

    interface OnOperateListener {
        fun onSubmit(data: QueueTableInfo)
    }

    fun updateData(data: MutableList<QueueTableInfo>) {
        adapter.updateData(data)
        // notifyDataSetChanged makes the list rebind every row after the data has been replaced.
        adapter.notifyDataSetChanged()
    }

}
