/*
 * Builds a checkbox from an inflated layout holding an icon. Tapping the row toggles the state,
 * which swaps the icon and notifies the listener. isSettingState blocks re-entrant notification:
 * if the listener calls setChecked, the state and icon still change but the listener is not called
 * again.
 */
package com.dianping.horai.view.standard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.dianping.horai.common.R

/**
 * 标准勾选框组件
 * 用于替换原生CheckBox
 */
class StandardCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var checkboxIcon: ImageView
    private var isChecked = false
    private var onCheckedChangeListener: ((Boolean) -> Unit)? = null
    private var isSettingState = false // 防止递归调用的标志

    init {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.view_standard_checkbox, this)
        checkboxIcon = findViewById(R.id.checkboxIcon)

        // 设置点击监听器
        setOnClickListener {
            toggle()
        }

        // 初始化图标
        updateIcon()
    }

    /**
     * 切换选中状态
     */
    fun toggle() {
        setChecked(!isChecked)
    }

    /**
     * 设置选中状态
     * @param checked 是否选中
     * @param notifyListener 是否通知监听器，默认为true
     */
    fun setChecked(checked: Boolean, notifyListener: Boolean = true) {
        // Setting the value it already has does nothing, so repeated calls neither redraw nor
        // notify.
        if (isChecked != checked) {
            isChecked = checked
            updateIcon()
            // 只有在不是内部调用且notifyListener为true时才通知监听器
            if (notifyListener && !isSettingState) {
                isSettingState = true
                try {
                    onCheckedChangeListener?.invoke(isChecked)
                } finally {
                    isSettingState = false
                }
            }
        }
    }

    /**
     * 获取选中状态
     */
    fun isChecked(): Boolean = isChecked

    /**
     * 设置选中状态变化监听器
     */
    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        onCheckedChangeListener = listener
    }

    /**
     * 根据选中状态更新图标
     */
    private fun updateIcon() {
        val iconResId = if (isChecked) {
            R.drawable.icon_checked
        } else {
            R.drawable.icon_unchecked
        }
        checkboxIcon.setImageResource(iconResId)
    }
}
