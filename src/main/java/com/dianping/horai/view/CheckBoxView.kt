/*
 * An ImageView that acts as a checkbox, where state and enable decide which drawable is shown.
 * check() flips state only while the view is enabled and then tells the listener. setCheck() sets
 * state without notifying and re-enables the view.
 */
package com.dianping.horai.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.dianping.horai.common.R

/**
 * 说明: 自定义checkbox view
 *
 */
class CheckBoxView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    var enable = true
    var state: Boolean = false
    private var listener: OnStateChangedListener? = null

    /**
     * state is already false when this runs, so a new view starts unchecked and visible.
     */
    init {
        refreshView()
    }

    public fun setCheck(checked: Boolean) {
        enable = true
        this.state = checked
        refreshView()
    }

    public fun setEnabled() {
        this.setImageResource(R.drawable.table_checkbox_unchecked)
    }

    public fun setDisEnabled() {
        this.enable = false
        this.setImageResource(R.drawable.table_checkbox_disenable)
    }

    /**
     * 选中或者反选
     *
     * @return true 已切换,false 不可用
     */
    public fun check(): Boolean {
        // A disabled box keeps its state and notifies no one.
        if (!enable) return false
        state = !state
        refreshView()
        listener?.changeState(this, state)
        return true
    }

    /**
     * 更新控件样式
     */
    private fun refreshView() {
        // Every refresh also forces the view to be visible.
        this.setVisibility(View.VISIBLE)
        if (state) {
            this.setImageResource(R.drawable.table_checkbox_checked)
        } else {
            this.setImageResource(R.drawable.table_checkbox_unchecked)
        }
    }

    interface OnStateChangedListener {
        fun changeState(checkBoxView: CheckBoxView, isCheck: Boolean)
    }

    public fun setOnStateChangedListener(l: OnStateChangedListener?) {
        listener = l
    }
}
