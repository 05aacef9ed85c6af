/*
 * Builds a settings row with a title, a length-limited input field, a read-only text copy of the
 * value and a unit label, all configured from XML attributes when constructed. setStyle switches
 * between the editable field and the read-only text. setValue writes both views so either mode
 * shows the same value, while getValue always reads the input field. Text the user types reaches
 * only the input field, which is where watchers added through addTextChangedListener listen.
 */
package com.dianping.horai.view

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dianping.horai.common.R

class TitleRightEditCellView : RelativeLayout {

    private var titleView: TextView? = null
    private var valueTextView: TextView? = null
    private var unitTextView: TextView? = null
    private var valueInput: LastInputEditText? = null
    /**
     * Caller-assigned identifier that defaults to -1; nothing in this class reads it.
     */
    var itemId: Long = -1;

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
        LayoutInflater.from(context).inflate(R.layout.view_title_right_edit_cell_layout, this)
        valueInput = findViewById(R.id.valueInput)
        titleView = findViewById(R.id.titleView)
        valueTextView = findViewById(R.id.valueTextView)
        unitTextView = findViewById(R.id.unitTextView)


        val theme = context.obtainStyledAttributes(attrs, R.styleable.TitleRightEditCellView)
        val title = theme.getString(R.styleable.TitleRightEditCellView_title)
        val value = theme.getString(R.styleable.TitleRightEditCellView_value)
        val hint = theme.getString(R.styleable.TitleRightEditCellView_hint)
        val unit = theme.getString(R.styleable.TitleRightEditCellView_unit)
        val inputType = theme.getString(R.styleable.TitleRightEditCellView_inputType)
        // Without a maxLength attribute the input is limited to 20 characters.
        val maxLength = theme.getInt(R.styleable.TitleRightEditCellView_maxLength, 20)
        theme.recycle()

        titleView?.text = title
        valueInput?.setText(value)
        // Assigning the array replaces any filters the layout set on the input.
        valueInput?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        if (!TextUtils.isEmpty(hint)) {
            valueInput?.hint = hint
        }

        if (inputType != null) {
            // Only "number" and "password" are recognised: "password" gives a numeric password
            // field and any other string gives plain text, while a missing attribute keeps the
            // layout's input type.
            valueInput?.inputType = when (inputType) {
                "number" -> InputType.TYPE_CLASS_NUMBER
                "password" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                else -> InputType.TYPE_CLASS_TEXT
            }
        }
        // Sets the unit text without changing its visibility, so whether the unit shows depends on
        // the layout until setUnit is called.
        unitTextView?.text = unit
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String) {
        titleView?.text = title
    }

    /**
     * 设置单位
     */
    fun setUnit(unit: String) {
        // An empty unit is ignored, leaving the previous text and visibility in place.
        if (!TextUtils.isEmpty(unit)) {
            unitTextView?.text = unit
            unitTextView?.visibility = View.VISIBLE
        }
    }

    /**
     * 设置最大长度
     */
    fun setMaxLength(maxLength: Int) {
        // Zero falls back to the same 20-character default used at construction; any other value
        // becomes the limit, so 6 allows at most six characters.
        if (maxLength == 0) {
            valueInput?.filters = arrayOf(InputFilter.LengthFilter(20))
        } else {
            valueInput?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        }
    }

    /**
     * 设置输入框的类型
     */
    fun setInputType(inputType: Int) {
        valueInput?.inputType = inputType
    }

    /**
     * 设置输入框的提示文字
     */
    fun setInputHint(inputHint: String) {
        valueInput?.hint = inputHint
    }

    /**
     * 设置值
     */
    fun setValue(value: String?) {
        if (!TextUtils.isEmpty(value)) {
            valueInput?.setText(value)
        } else {
            valueInput?.setText("")
        }
        valueTextView?.text = value
        //光标移到文字输入框的后面
        valueInput?.setSelection(valueInput?.text.toString().trim().length)
    }

    fun setStyle(operate: Boolean) {
        valueInput?.visibility = if (operate) View.VISIBLE else View.GONE
        // Removing focusability along with hiding keeps the hidden field from taking input focus.
        valueInput?.isFocusable = operate
        valueInput?.isFocusableInTouchMode = operate
        valueTextView?.visibility = if (!operate) View.VISIBLE else View.GONE
    }

    /**
     * 获取输入的内容
     */
    fun getValue(): String {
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

    /**
     * 获取输入框对象
     */
    fun edit() = valueInput
}
