/*
 * Shows a four-entry menu in a PopupWindow whose content is inflated once at construction. Callers
 * set the entry labels and up to four click callbacks, then open it below an anchor view. Each
 * entry's tap calls its callback, if any, with the tapped view and then closes the popup, so one
 * tap runs at most one action. Callbacks are read at tap time, so they can be swapped while the
 * popup is open.
 */
package com.dianping.horai.base.view.standard

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.dianping.horai.base.R

/**
 * 工具栏弹窗菜单
 * 显示工具栏功能菜单（包括顾客自助取号）
 */
class ToolbarPopupMenu(private val context: Context) : PopupWindow() {

    /**
     * One optional callback per entry, numbered like menu_item_1 to menu_item_4; null means a tap
     * only dismisses the popup.
     */
    private var menuItem1ClickListener: ((View) -> Unit)? = null
    private var menuItem2ClickListener: ((View) -> Unit)? = null
    private var menuItem3ClickListener: ((View) -> Unit)? = null
    private var menuItem4ClickListener: ((View) -> Unit)? = null

    private lateinit var menuItem1: TextView
    private lateinit var menuItem2: TextView
    private lateinit var menuItem3: TextView
    private lateinit var menuItem4: TextView

    init {
        // 设置PopupWindow属性
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Together with isOutsideTouchable, a background drawable lets touches outside the popup
        // dismiss it on older platform versions.
        setBackgroundDrawable(BitmapDrawable())

        // 加载布局
        val view = LayoutInflater.from(context).inflate(R.layout.popup_toolbar_menu, null)
        contentView = view
        initView()
    }

    private fun initView() {
        // 初始化控件
        menuItem1 = contentView.findViewById(R.id.menu_item_1)
        menuItem2 = contentView.findViewById(R.id.menu_item_2)
        menuItem3 = contentView.findViewById(R.id.menu_item_3)
        menuItem4 = contentView.findViewById(R.id.menu_item_4)

        // 设置点击事件
        menuItem1.setOnClickListener {
            menuItem1ClickListener?.invoke(it)
            // Dismissal comes after the callback, so the callback runs while the popup is still
            // showing.
            dismiss()
        }
        menuItem2.setOnClickListener {
            menuItem2ClickListener?.invoke(it)
            dismiss()
        }
        menuItem3.setOnClickListener {
            menuItem3ClickListener?.invoke(it)
            dismiss()
        }
        menuItem4.setOnClickListener {
            menuItem4ClickListener?.invoke(it)
            dismiss()
        }
    }

    /**
     * 设置菜单项文字
     */
    fun setMenuItemText(item1Text: String, item2Text: String, item3Text: String, item4Text: String = "顾客自助取号") {
        // Each call overwrites all four labels; the fourth defaults to the customer self-service
        // queue-number label, so callers may pass three.
        menuItem1.text = item1Text
        menuItem2.text = item2Text
        menuItem3.text = item3Text
        menuItem4.text = item4Text
    }

    /**
     * 设置菜单项点击监听器
     */
    fun setOnMenuItemClickListener(
        item1Listener: ((View) -> Unit)?,
        item2Listener: ((View) -> Unit)?,
        item3Listener: ((View) -> Unit)?,
        item4Listener: ((View) -> Unit)? = null
    ) {
        // Each call replaces all four callbacks, so a null argument clears an earlier callback;
        // the fourth is cleared when omitted.
        this.menuItem1ClickListener = item1Listener
        this.menuItem2ClickListener = item2Listener
        this.menuItem3ClickListener = item3Listener
        this.menuItem4ClickListener = item4Listener
    }

    /**
     * 显示在锚点下方
     */
    fun showAsDropDownWithTriangle(anchor: View) {
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)

        val anchorX = location[0]
        val anchorHalfWidth = anchor.width / 2

        // Placed directly below the anchor, aligned to its left edge, with no extra offset.
        showAsDropDown(anchor, 0, 0)
    }
}
