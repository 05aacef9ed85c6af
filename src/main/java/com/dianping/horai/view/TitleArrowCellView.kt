/*
 * Builds a settings row from an inflated layout holding a title, a value line, an optional tip, a
 * right arrow and a question icon, and fills them from XML attributes when it is constructed. When
 * the value line is given empty text it shows the hint attribute instead, so the hint has to be
 * read before the first setValue call. setStyle hides the arrow for read-only rows.
 * showQuestionView makes the question icon open a dialog built from stored text.
 */
package com.dianping.horai.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.common.R

/**
 * 标题-箭头布局
 */
class TitleArrowCellView : RelativeLayout {

    private var tipView: TextView? = null
    private var titleView: TextView? = null
    private var valueView: TextView? = null
    private var rightArrowView: ImageView? = null
    private var questionView: ImageView? = null
    private var operate = true
    /**
     * Dialog title and body for the question icon, kept in fields so the click listener reads the
     * values from the most recent showQuestionView call.
     */
    private var title = ""
    private var content = ""
    private var hint = ""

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
        LayoutInflater.from(context).inflate(R.layout.view_title_arrow_cell_layout, this)
        titleView = findViewById(R.id.settings_name)
        valueView = findViewById(R.id.settings_value)
        tipView = findViewById(R.id.settings_tip)
        rightArrowView = findViewById(R.id.settings_right_icon)
        questionView = findViewById(R.id.questionView)

        val theme = context.obtainStyledAttributes(attrs, R.styleable.TitleArrowCellView)
        val title = theme.getString(R.styleable.TitleArrowCellView_title)
        val value = theme.getString(R.styleable.TitleArrowCellView_value)
        val tip = theme.getString(R.styleable.TitleArrowCellView_tip)
        // Read before setValue below so that an empty value attribute already shows the hint
        // rather than an empty string.
        this.hint = theme.getString(R.styleable.TitleArrowCellView_hint) ?: ""
        theme.recycle()

        setTitle(title)
        setValue(value)
        // The tip keeps the layout's own visibility unless a non-empty tip attribute is given.
        if (!tip.isNullOrEmpty()) {
            tipView?.text = tip
            tipView?.visibility = View.VISIBLE
        }
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String?) {
        // A null title leaves the current text unchanged.
        if (title != null) {
            titleView?.text = title
        }
    }

    /**
     * 设置二级标题
     */
    fun setValue(value: String?) {
        // Empty or null input shows the hint, so getValue then returns the hint text; for example,
        // setValue("") with hint "none" makes getValue return "none".
        valueView?.text = if (TextUtils.isEmpty(value)) {
            hint
        } else {
            value
        }
    }


    /**
     * 设置风格
     */
    fun setStyle(operate: Boolean) {
        this.operate = operate
        rightArrowView?.visibility = if (operate) View.VISIBLE else View.GONE
        if (!operate) {
            setOnClickListener(null)
        }
    }

    /**
     * 获取二级标题内容
     */
    fun getValue(): String {
        return valueView?.text.toString()
    }

    /**
     * Property form of getValue/setValue for Kotlin callers.
     */
    var value: String
        @JvmName("value") get() = getValue()
        @JvmName("value") set(value) = setValue(value)

    /**
     * 设置帮助提示
     */
    fun showQuestionView(title: String, content: String) {
        this.title = title
        this.content = content
        questionView?.visibility = View.VISIBLE
        questionView?.setOnClickListener {
            val dialog = CommonDialog(this.title, this.content, context)
            dialog.setIgnoreButton("确定") { dialog.dismiss() }
            dialog.show()
        }
    }
}
