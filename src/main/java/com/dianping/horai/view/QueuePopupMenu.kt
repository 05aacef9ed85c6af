/*
 * Shows a drop-down popup menu with five entries, and each entry runs its optional callback and
 * then dismisses the popup. The callbacks are read when a click happens, so they can be set after
 * construction, either one by one or all at once with setClickListener. A red point image shows
 * RedPointManager's POPUP_WINDOW_RP state, checked when the menu is built and again each time the
 * three-argument showAsDropDown is called.
 */
package com.dianping.horai.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.dianping.horai.R
import com.dianping.horai.manager.redpoint.RedPointManager

class QueuePopupMenu (mContext: Context) : PopupWindow(){
    var historyClick:((it:View)->Unit)? = null
    var clearClick:((it:View)->Unit)? = null
    var settingClick:((it:View)->Unit)? = null
    var statisticsClick:((it:View)->Unit)? = null
    var printTodayDataClick:((it:View)->Unit)? = null
    init {
        // Focusable and outside-touchable together let a touch outside the menu dismiss it; a
        // background drawable is set as well, which some platform versions need before outside
        // touches dismiss the window.
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(BitmapDrawable())
        // The layout is inflated without a parent, so its size comes from the WRAP_CONTENT width
        // and height set above.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_queue_menu, null)
        initView()
    }

    private fun initView() {
        contentView.findViewById<TextView>(R.id.operationHistory).setOnClickListener {
            // With a null callback the click only dismisses the menu.
            historyClick?.invoke(it)
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.clear).setOnClickListener {
            clearClick?.invoke(it)
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.setting).setOnClickListener {
            settingClick?.invoke(it)
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.statistics).setOnClickListener {
            statisticsClick?.invoke(it)
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.printTodayData).setOnClickListener {
            printTodayDataClick?.invoke(it)
            dismiss()
        }
        refreshRedPoint()
    }

    /**
     * The red point is refreshed after the window is shown; show calls that don't go through this
     * overload keep the state from the last refresh.
     */
    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        super.showAsDropDown(anchor, xoff, yoff)
        refreshRedPoint()
    }

    private fun refreshRedPoint() {
        val RPD = RedPointManager.getRedPoint(RedPointManager.POPUP_WINDOW_RP)
        // Missing red point data hides the dot. INVISIBLE keeps its layout space, so the menu's
        // size does not change.
        if (RPD != null && RPD.showRedPoint()) {
            contentView.findViewById<ImageView>(R.id.redPoint).visibility = View.VISIBLE
        } else {
            contentView.findViewById<ImageView>(R.id.redPoint).visibility = View.INVISIBLE
        }
    }

    /**
     * Replaces all five callbacks at once; passing null for one leaves that entry only dismissing
     * the menu.
     */
    fun setClickListener(historyClick:((it:View)->Unit)?,clearClick:((it:View)->Unit)?,settingClick:((it:View)->Unit)?,statisticsClick:((it:View)->Unit)?,printTodayDataClick:((it:View)->Unit)?){
        this.historyClick = historyClick
        this.clearClick = clearClick
        this.settingClick = settingClick
        this.statisticsClick = statisticsClick
        this.printTodayDataClick = printTodayDataClick
    }
}
