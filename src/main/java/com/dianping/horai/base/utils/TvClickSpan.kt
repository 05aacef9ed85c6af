/*
 * Base clickable text span whose subclasses supply onClick. It draws linked text underlined in the
 * app's theme color.
 */
package com.dianping.horai.base.utils

import android.text.TextPaint
import android.text.style.ClickableSpan

import com.dianping.horai.base.R

abstract class TvClickSpan : ClickableSpan() {


    override fun updateDrawState(ds: TextPaint) {
        // The default link styling is applied first, and its color is then replaced.
        super.updateDrawState(ds)
        ds.color = app().resources?.getColor(R.color.theme_color)!!
        ds.isUnderlineText = true
    }
}
