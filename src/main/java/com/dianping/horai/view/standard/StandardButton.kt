/*
 * Styles a guide-flow button in init: a themed background, deep gray bold text, and a text size
 * and padding that depend on isBigScreen.
 */
package com.dianping.horai.view.standard

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.common.R

/**
 * Description: 指引流程公共按钮组件
 * 指引主题背景、深灰粗体字、大屏8dp/普通屏15dp内边距
 */
class StandardButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    init {
        // 1. 指引主题专属背景
        setBackgroundResource(R.drawable.guide_theme_button_bg)
        // 2. 字体：深灰
        setTextColor(context.resources.getColor(R.color.text_deep_gray))
        // 3. 字号：大屏加大
        if (isBigScreen()) {
            // setTextSize(float) uses sp, so big screens get 24sp and others 16sp.
            setTextSize(24f)
        } else {
            setTextSize(16f)
        }
        // 设置粗体
        paint.isFakeBoldText = true
        // 4. 内边距：大屏8dp，普通屏15dp
        if (isBigScreen()) {
            val padding = context.resources.getDimensionPixelSize(R.dimen.dp_8)
            // Padding is set after setBackgroundResource, which can overwrite padding with the
            // drawable's own, so this order keeps these values.
            setPadding(padding, padding, padding, padding)
        } else {
            val padding = context.resources.getDimensionPixelSize(R.dimen.dp_15)
            setPadding(padding, padding, padding, padding)
        }
    }
}
