/*
 * Builds a settings row that pairs a title label with an editable text field, both filled from XML
 * attributes when constructed. Callers then read and write the field through getValue, setValue or
 * the value property. addTextChangedListener passes watchers to the inner field so callers can
 * observe edits.
 */
package com.dianping.horai.view

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.dianping.horai.common.R

class TitleEditCellView : RelativeLayout {

    private var titleView: TextView? = null
    private var valueInput: EditText? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.view_title_edit_cell_layout, this)
        valueInput = findViewById(R.id.valueInput)
        titleView = findViewById(R.id.titleView)

        val theme = context.obtainStyledAttributes(attrs, R.styleable.TitleEditCellView)
        var title = theme.getString(R.styleable.TitleEditCellView_title)
        var value = theme.getString(R.styleable.TitleEditCellView_value)
        var hint = theme.getString(R.styleable.TitleEditCellView_hint)
        // getDimension returns pixels, and the default of 0 stands for a missing attribute, which
        // keeps the layout's own title width.
        var nameWidth = theme.getDimension(R.styleable.TitleEditCellView_nameWidth, 0f)
        theme.recycle()
        titleView?.text = title
        if (nameWidth > 0) {
            // The float is truncated, so 88.6 px becomes a width of 88.
            titleView?.width = nameWidth.toInt()
        }
        valueInput?.setText(value)
        // A missing hint attribute sets the hint to null.
        valueInput?.hint = hint
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String) {
        titleView?.text = title
    }


    /**
     * 设置值
     */
    fun setValue(value: String) {
        valueInput?.setText(value)
    }


    /**
     * 获取输入的内容
     */
    fun getValue(): String {
        // Reads the editable's current content, so it reflects what the user typed and not only
        // what setValue last set.
        return valueInput?.editableText.toString()
    }

    /**
     * Property form of getValue/setValue for Kotlin callers.
     */
    var value: String
        @JvmName("value") get() = getValue()
        @JvmName("value") set(value) = setValue(value)

    /**
     * 添加内容变更监听器
     */
    fun addTextChangedListener(watcher: TextWatcher) {
        valueInput?.addTextChangedListener(watcher)
    }
}
