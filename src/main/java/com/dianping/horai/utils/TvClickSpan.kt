/*
 * Base for clickable text spans that draw in the theme color with an underline. Subclasses supply
 * onClick.
 */
package com.dianping.horai.utils

import android.annotation.SuppressLint
import android.text.TextPaint
import android.text.style.ClickableSpan
import com.dianping.horai.common.R

abstract class TvClickSpan : ClickableSpan() {

    @SuppressLint("ResourceAsColor")
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = app().resources?.getColor(R.color.theme_color) ?: throw NullPointerException()
        ds.isUnderlineText = true
    }

}
