/*
 * Makes a LinearLayout that centers its children, with a transparent background and 15dp padding
 * on every side. Once attached, it gives itself 12dp margins on the left, top and right, with none
 * at the bottom.
 */
package com.dianping.horai.view.standard

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dianping.horai.common.R

class LogoutSettingItemContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        setBackgroundResource(R.drawable.bg_activity_transparent)
        val padding = context.resources.getDimensionPixelSize(R.dimen.dp_15)
        val verticalPadding = context.resources.getDimensionPixelSize(R.dimen.dp_15)
        setPadding(padding, verticalPadding, padding, verticalPadding)
        gravity = Gravity.CENTER
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Layout params come from the parent, so they are read here rather than in init. If the
        // parent's params do not support margins, the safe cast yields null and no margins are
        // set.
        val margin = context.resources.getDimensionPixelSize(R.dimen.dp_12)
        (layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(
            margin, margin, margin, 0
        )
    }
}
