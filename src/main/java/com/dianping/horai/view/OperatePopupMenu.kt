/*
 * Shows an edit/delete popup below an anchor view, forwards each tap to a callback supplied by the
 * caller, and closes the popup afterwards. Callers set the callbacks, through the properties or
 * setClickListener, before calling show, which also decides whether the delete entry is visible.
 */
package com.dianping.horai.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.dianping.horai.common.R

/**
 * @description 编辑、删除操作菜单，依赖于指定的View
 */

class OperatePopupMenu(mContext: Context) : PopupWindow() {

    /**
     * Invoked with the tapped entry view; when it is null, the tap only closes the popup.
     */
    var editClick: ((view: View) -> Unit)? = null
    var delClick: ((view: View) -> Unit)? = null


    init {
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // An empty but non-null background is what lets outside taps dismiss a PopupWindow on
        // older platform versions.
        setBackgroundDrawable(BitmapDrawable())
        val view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_operate_menu, null)
        setContentView(view)
        initView()

    }

    private fun initView() {
        with(contentView) {
            findViewById<TextView>(R.id.edit).setOnClickListener {
                editClick?.invoke(it)
                dismiss()
            }
            findViewById<TextView>(R.id.delete).setOnClickListener {
                delClick?.invoke(it)
                dismiss()
            }
        }
    }
    /**
     * Omitted arguments default to null, so calling this with one callback clears the other.
     */
    fun setClickListener(editClick: ((view: View) -> Unit)? = null, delClick: ((view: View) -> Unit)? = null) {
        this.editClick = editClick
        this.delClick = delClick
    }

    fun show(view: View, type: Int) {
        // type 3 hides the delete entry
        if (type == 3) {
            contentView.findViewById<TextView>(R.id.delete).visibility = View.GONE
        } else {
            // The same popup can be shown again, so delete has to be made visible again after a
            // type-3 call has hidden it.
            contentView.findViewById<TextView>(R.id.delete).visibility = View.VISIBLE

        }
        showAsDropDown(view)
    }
}
