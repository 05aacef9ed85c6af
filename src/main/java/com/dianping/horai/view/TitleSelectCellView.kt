/*
 * Shows a title next to a check mark whose visibility follows a selected flag. setSelect updates
 * the flag and the check mark together, and isSelect reports the flag.
 */
package com.dianping.horai.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dianping.horai.common.R

class TitleSelectCellView : RelativeLayout {

    private var titleView: TextView? = null
    private var selectedView: ImageView? = null
    /**
     * Starts false, while the check mark keeps the layout's own visibility until setSelect is
     * first called.
     */
    private var isSelect = false

    /**
     * The attribute set is not read; the title and selection are set only through setText and
     * setSelect.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.item_setting_select_layout, this)
        titleView = findViewById(R.id.titleTextView)
        selectedView = findViewById(R.id.selectedView)
    }

    fun setText(title: String) {
        titleView?.text = title
    }

    fun setSelect(isSelected: Boolean) {
        isSelect = isSelected
        selectedView?.visibility = if (isSelected) View.VISIBLE else View.GONE
    }

    fun isSelect(): Boolean {
        return isSelect
    }
}
