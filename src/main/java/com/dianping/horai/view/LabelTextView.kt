/*
 * Shows a title and a value in two TextViews from an inflated layout. Initial text comes from the
 * title and value XML attributes, and later text comes from the title and value properties, whose
 * setters push each assignment into the matching view.
 */
package com.dianping.horai.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.dianping.horai.common.R

class LabelTextView : FrameLayout {
    private var titleTextView: TextView? = null
    private var valueTextView: TextView? = null

    var title: String = ""
        set(value) {
            titleTextView?.text = value
            field = value
        }

    var value: String = ""
        set(value) {
            valueTextView?.text = value
            field = value
        }

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // With a non-null root and no attach flag, the inflated children are attached to this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.item_label_text_view, this)
        titleTextView = findViewById(R.id.titleTextView)
        valueTextView = findViewById(R.id.valueTextView)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabelTextView)
        // getString yields null when the attribute is absent, which leaves that TextView empty.
        val titleText = typedArray.getString(R.styleable.LabelTextView_title)
        val valueText = typedArray.getString(R.styleable.LabelTextView_value)
        // The array is recycled once both strings are read and must not be touched after this.
        typedArray.recycle()

        titleTextView?.text = titleText
        valueTextView?.text = valueText
    }

}
