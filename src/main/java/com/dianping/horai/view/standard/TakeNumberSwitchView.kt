/*
 * Combines a two-option take-type selector and an online-take switch, inflated from
 * view_take_number_switch. A tap on either text view updates currentTakeType, restyles both
 * options through updateTakeTypeUI and notifies the type listener, but only when the type actually
 * changes. The switch passes its on and off toggles straight to the online listener. setTakeType
 * lets the host change the type without notifying the type listener. The other setters write the
 * cached online flag and push it into the switch with setOpened.
 */
package com.dianping.horai.view.standard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.dianping.horai.common.R
import com.dianping.horai.view.SwitchView

/**
 * 取号开关组件（普通取号/快速取号切换 + 线上取号开关）
 */
class TakeNumberSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val tvNormalTake: TextView
    private val tvFastTake: TextView
    private val switchOnlineTake: SwitchView

    /**
     * Only 0 and 1 are expected; updateTakeTypeUI styles any non-zero value as the fast option.
     */
    private var currentTakeType = 0 // 0-普通取号, 1-快速取号
    /**
     * Written only by the three online setters, not by the switch's own toggle callbacks.
     */
    private var isOnlineTakeEnabled = false

    interface OnTakeTypeChangeListener {
        fun onTakeTypeChanged(type: Int)
    }

    interface OnOnlineTakeChangeListener {
        fun onOnlineTakeChanged(enabled: Boolean)
    }

    private var onTakeTypeChangeListener: OnTakeTypeChangeListener? = null
    private var onOnlineTakeChangeListener: OnOnlineTakeChangeListener? = null

    init {
        // With attachToRoot true, the children are added to this layout and this view is returned,
        // so the lookups below search inside it.
        val view = LayoutInflater.from(context).inflate(R.layout.view_take_number_switch, this, true)
        
        tvNormalTake = view.findViewById(R.id.tv_normal_take)
        tvFastTake = view.findViewById(R.id.tv_fast_take)
        switchOnlineTake = view.findViewById(R.id.switch_online_take)

        // 初始化选中状态
        updateTakeTypeUI()

        // 设置点击事件
        tvNormalTake.setOnClickListener {
            // Tapping the option that is already selected neither restyles the options nor
            // notifies the listener.
            if (currentTakeType != 0) {
                currentTakeType = 0
                updateTakeTypeUI()
                onTakeTypeChangeListener?.onTakeTypeChanged(currentTakeType)
            }
        }

        tvFastTake.setOnClickListener {
            if (currentTakeType != 1) {
                currentTakeType = 1
                updateTakeTypeUI()
                onTakeTypeChangeListener?.onTakeTypeChanged(currentTakeType)
            }
        }

        switchOnlineTake.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                onOnlineTakeChangeListener?.onOnlineTakeChanged(true)
            }

            override fun toggleToOff(view: SwitchView) {
                onOnlineTakeChangeListener?.onOnlineTakeChanged(false)
            }
        })
    }

    /**
     * Swaps colors and backgrounds between the options. For example, type 1 makes the fast option
     * black on the selected background and the normal option gray on the unselected one.
     */
    private fun updateTakeTypeUI() {
        if (currentTakeType == 0) {
            // 普通取号选中
            tvNormalTake.setTextColor(context.resources.getColor(R.color.standard_text_black))
            tvFastTake.setTextColor(context.resources.getColor(R.color.standard_text_gray))
            tvNormalTake.setBackgroundResource(R.drawable.bg_take_number_selected)
            tvFastTake.setBackgroundResource(R.drawable.bg_take_number_unselected)
        } else {
            // 快速取号选中
            tvNormalTake.setTextColor(context.resources.getColor(R.color.standard_text_gray))
            tvFastTake.setTextColor(context.resources.getColor(R.color.standard_text_black))
            tvNormalTake.setBackgroundResource(R.drawable.bg_take_number_unselected)
            tvFastTake.setBackgroundResource(R.drawable.bg_take_number_selected)
        }
    }

    fun getTakeType(): Int = currentTakeType

    /**
     * Unlike a tap, this never calls onTakeTypeChangeListener. Passing the current type does
     * nothing.
     */
    fun setTakeType(type: Int) {
        if (currentTakeType != type) {
            currentTakeType = type
            updateTakeTypeUI()
        }
    }

    fun isOnlineTakeEnabled(): Boolean = isOnlineTakeEnabled

    /**
     * Compares against the cached flag, not the switch's shown state, before calling setOpened.
     */
    fun setOnlineTakeEnabled(enabled: Boolean) {
        if (isOnlineTakeEnabled != enabled) {
            isOnlineTakeEnabled = enabled
            switchOnlineTake.setOpened(enabled)
        }
    }

    /**
     * Skips the equality check, so setOpened runs even when the cached flag already equals
     * enabled.
     */
    fun forceSetOnLineTakeEnabled(enabled: Boolean) {
        isOnlineTakeEnabled = enabled
        switchOnlineTake.setOpened(enabled)
    }

    /**
     * Does the same as forceSetOnLineTakeEnabled.
     */
    fun initOpenState(open: Boolean) {
        isOnlineTakeEnabled = open
        switchOnlineTake.setOpened(open)
    }

    /**
     * Replaces any earlier listener; one listener of each kind is held at a time.
     */
    fun setOnTakeTypeChangeListener(listener: OnTakeTypeChangeListener) {
        this.onTakeTypeChangeListener = listener
    }

    fun setOnOnlineTakeChangeListener(listener: OnOnlineTakeChangeListener) {
        this.onOnlineTakeChangeListener = listener
    }
}
