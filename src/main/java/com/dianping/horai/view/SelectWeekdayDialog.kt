/*
 * Shows a centered dialog where the user picks days from seven weekday cells and submits them as a
 * seven-entry list of 0/1 flags. Callers may call setTitle and setSelected before the dialog is
 * shown. The values wait in titleStr and selectedList: onCreate applies the selection once it has
 * found the views, and show re-applies the title. The cell group's state listener rebuilds
 * selectedList on every change. Submit passes that same list to clickHandler, then to
 * onOperateListener, and then dismisses.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.TextView
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R

/**
 * 选择特定日期对话框
 */
class SelectWeekdayDialog(context: Context) : Dialog(context, R.style.CenterDialog) {
    private var titleTextView: TextView? = null
    private var weekdaySelectView: TitleSelectGroupCellView? = null
    private var submitButton: TextView? = null
    private var cancelButton: TextView? = null
    /**
     * Replaced by the lambda overload of setOperateButton; the default only dismisses.
     */
    var clickHandler: ((List<Int>) -> Unit) = { _: List<Int> -> dismiss() }
    private var onOperateListener: OnOperateListener? = null
    var titleStr = ""
    /**
     * One flag per weekday index 0..6, where 1 means selected.
     */
    val selectedList = arrayListOf<Int>(0, 0, 0, 0, 0, 0, 0)

    interface OnOperateListener {
        fun onSubmit(selectedList: List<Int>)
    }

    fun setOperateButton(onOperateListener: OnOperateListener) { // 确定取消按钮点击事件
        this.onOperateListener = onOperateListener
    }


    fun setOperateButton(handler: (List<Int>) -> Unit) { // 确定取消按钮点击事件
        this.clickHandler = handler
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_weekday_select_layout)
        titleTextView = findViewById(R.id.titleTextView) as TextView
        weekdaySelectView = findViewById(R.id.weekdaySelectView) as TitleSelectGroupCellView
        submitButton = findViewById(R.id.submitButton) as TextView
        cancelButton = findViewById(R.id.cancelButton) as TextView

        // Rebuilds all seven flags from the selected indices, so indices [0, 2] give [1, 0, 1, 0,
        // 0, 0, 0].
        weekdaySelectView?.setOnStateChangedListener { list ->
            selectedList.clear()
            for (index in 0..6) {
                selectedList.add(if (list.contains(index)) 1 else 0)
            }

        }
        submitButton?.setOnClickListener {
            // With no flag set, shows a toast and keeps the dialog open.
            if (selectedList.contains(1).not()) {
                HoraiToastUtil.showShort(this, "\u8bf7\u9009\u62e9\u6307\u5b9a\u65e5\u671f")
                return@setOnClickListener
            }
            clickHandler(selectedList)
            onOperateListener?.onSubmit(selectedList)
            dismiss()

        }
        cancelButton?.setOnClickListener {
            dismiss()
        }
        refreshSelectView()
        window?.setGravity(Gravity.CENTER)
    }

    override fun show() {
        super.show()
        setTitle(titleStr)
    }

    fun setTitle(title: String) {
        titleStr = title
        titleTextView?.text = title
    }

    /**
     * Copies the caller's flags; before onCreate the cell view is still null, so onCreate's own
     * refresh applies them.
     */
    fun setSelected(list: List<Int>) {
        selectedList.clear()
        selectedList.addAll(list)

        refreshSelectView()
    }

    private fun refreshSelectView() {
        selectedList.forEachIndexed { index, i ->
            if (i == 1) {
                weekdaySelectView?.setSelectedIndex(index)
            }
        }
    }

}
