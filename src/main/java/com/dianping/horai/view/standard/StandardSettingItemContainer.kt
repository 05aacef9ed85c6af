/*
 * Styles a LinearLayout as a card: init sets the white rounded background, dp_12 horizontal and
 * dp_15 vertical padding, and vertical centering. After the view is attached, it gives its own
 * layout params left, top and right margins.
 */
package com.dianping.horai.view.standard

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

import com.dianping.horai.common.R

/**
 * 标准化设置项容器（白色圆角卡片）
 */
class StandardSettingItemContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // 白色圆角背景
        setBackgroundResource(R.drawable.bg_white_rounded_9dp)

        // 设置padding
        val padding = context.resources.getDimensionPixelSize(R.dimen.dp_12)
        val paddingVertical = context.resources.getDimensionPixelSize(R.dimen.dp_15)
        setPadding(padding, paddingVertical, padding, paddingVertical)

        // 设置垂直居中对齐
        setVerticalGravity(Gravity.CENTER_VERTICAL)
    }

    /**
     * Margins are set here, not in init, because layoutParams comes from the parent once the view
     * is added. If those params are not MarginLayoutParams, no margin is set. The bottom margin is
     * always zero.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 设置左、上、右外边距
        val margin = context.resources.getDimensionPixelSize(R.dimen.dp_12)
        (layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(margin, margin, margin, 0)
    }
}
