/*
 * Wraps a text view and a badge view from one inflated layout, and forwards text, line, ellipsis,
 * color and size settings to the main text view. Every accessor looks the child up by id on each
 * call instead of caching it. setSuperscripText controls the badge: an empty string hides it, and
 * any other string becomes its text and makes it visible.
 */
package com.dianping.horai.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dianping.horai.common.R

class SuperscripTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        RelativeLayout.inflate(context, R.layout.view_superscrip_text_layout, this)
    }

    fun setMaxLines(max: Int) {
        val textView = findViewById<TextView>(R.id.textView)
        textView.maxLines = max
    }

    fun setText(text: String) {
        val textView = findViewById<TextView>(R.id.textView)
        textView.text = text
    }

    fun setEllipsize(where: TextUtils.TruncateAt) {
        val textView = findViewById<TextView>(R.id.textView)
        textView.ellipsize = where
    }

    /**
     * Property forms of setMaxLines/setText/setEllipsize for Kotlin callers; they read back the
     * text view.
     */
    var maxLines: Int
        @JvmName("maxLines") get() = findViewById<TextView>(R.id.textView).maxLines
        @JvmName("maxLines") set(value) = setMaxLines(value)

    var text: String
        @JvmName("text") get() = findViewById<TextView>(R.id.textView).text.toString()
        @JvmName("text") set(value) = setText(value)

    var ellipsize: TextUtils.TruncateAt?
        @JvmName("ellipsize") get() = findViewById<TextView>(R.id.textView).ellipsize
        @JvmName("ellipsize") set(value) = findViewById<TextView>(R.id.textView).setEllipsize(value)

    fun setTextColor(colorId: Int) {
        // The Int goes straight to TextView.setTextColor(Int), which reads it as a color value.
        findViewById<TextView>(R.id.textView).setTextColor(colorId)
    }

    fun setTextSize(unit: Int, size: Float) {
        // unit is a TypedValue complex-unit constant such as TypedValue.COMPLEX_UNIT_SP.
        findViewById<TextView>(R.id.textView).setTextSize(unit, size)
    }

    fun setSuperscripText(text: String) {
        if (TextUtils.isEmpty(text)) {
            val redPointTextView = findViewById<TextView>(R.id.redPointView)
            redPointTextView.visibility = View.GONE
            return
        }

        val redPointTextView = findViewById<TextView>(R.id.redPointView)
        redPointTextView.text = text

        val textView = findViewById<TextView>(R.id.redPointView)
        textView.visibility = View.VISIBLE
    }

}
