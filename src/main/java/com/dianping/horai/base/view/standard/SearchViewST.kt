/*
 * Builds a tappable search bar by inflating a layout holding an icon and a hint label into this
 * LinearLayout, then exposes setters that restyle those two child views. Every constructor funnels
 * into one init step, which must run before any setter because the child views are lateinit and
 * only bound there. A tap anywhere on the bar forwards to one optional callback that can be set or
 * replaced at any time.
 */
package com.dianping.horai.base.view.standard

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dianping.horai.base.R

/**
 * 标准化搜索视图组件
 * 展示标准化搜索框
 */
class SearchViewST : LinearLayout {

    private lateinit var searchIcon: ImageView
    private lateinit var searchHintText: TextView
    /**
     * Read at tap time rather than captured, so a listener set after construction still fires;
     * while null, taps do nothing.
     */
    private var onSearchClickListener: (() -> Unit)? = null

    constructor(context: Context) : super(context) {
        init(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr, 0)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs, defStyleAttr, defStyleRes)
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become direct children of this bar
     * and findViewById can reach them.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.view_search_st, this, true)

        // 初始化控件
        searchIcon = findViewById(R.id.search_icon)
        searchHintText = findViewById(R.id.search_hint_text)

        // 设置点击事件
        isClickable = true
        // Making the bar itself clickable and focusable lets the whole area take taps, not just
        // the icon or label.
        isFocusable = true
        setOnClickListener {
            onSearchClickListener?.invoke()
        }
    }

    /**
     * 设置搜索图标
     */
    fun setSearchIcon(iconResId: Int) {
        searchIcon.setImageResource(iconResId)
    }

    /**
     * 设置提示文字
     */
    fun setHintText(hint: String) {
        searchHintText.text = hint
    }

    /**
     * 设置提示文字颜色
     */
    fun setHintTextColor(color: Int) {
        searchHintText.setTextColor(color)
    }

    /**
     * 设置搜索图标颜色
     */
    fun setIconTint(color: Int) {
        // A color filter given only a color uses SRC_ATOP mode, tinting the icon's opaque pixels.
        searchIcon.setColorFilter(color)
    }

    /**
     * 设置搜索点击监听器
     */
    fun setOnSearchClickListener(listener: () -> Unit) {
        this.onSearchClickListener = listener
    }
}
