/*
 * A two-button tab bar that records the selected side in tabCheck and swaps the checked and
 * unchecked background and text color between the buttons. The left tab starts styled as checked,
 * matching tabCheck's initial LEFT_TAB_CHECK. The buttons get listeners only in
 * setOnTabClickListener; before that, clicks change neither the style nor tabCheck. Each click
 * restyles both buttons and updates tabCheck before calling the caller's listener, so that
 * listener already sees the new state.
 */
package com.dianping.horai.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.dianping.horai.R

class QueueTabView : LinearLayout {
    val LEFT_TAB_CHECK = 0
    val RIGHT_TAB_CHECK = 1
    var tabCheck = LEFT_TAB_CHECK

    /**
     * A null context fails at the !! in initView when the text color is read.
     */
    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)

    }


    private fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.view_queue_tab, this)
        // Only the left button is styled here; the right one keeps the look from the inflated
        // layout.
        findViewById<Button>(R.id.leftTab).setBackgroundResource(R.drawable.tab_button_checked_bg)
        findViewById<Button>(R.id.leftTab).setTextColor(context!!.resources!!.getColor(R.color.white))
    }

    fun setText(leftText: String, rightText: String) {
        findViewById<Button>(R.id.leftTab).text = leftText;
        findViewById<Button>(R.id.rightTab).text = rightText;
    }

    fun setOnTabClickListener(leftListenr: View.OnClickListener, rightListener:View.OnClickListener) {

        findViewById<Button>(R.id.leftTab).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clicking the tab that is already selected still restyles both buttons and calls
                // the listener again.
                tabCheck = LEFT_TAB_CHECK
                findViewById<Button>(R.id.leftTab).setBackgroundResource(R.drawable.tab_button_checked_bg)
                findViewById<Button>(R.id.leftTab).setTextColor(context!!.resources!!.getColor(R.color.white))
                findViewById<Button>(R.id.rightTab).setBackgroundResource(R.drawable.tab_button_bg)
                findViewById<Button>(R.id.rightTab).setTextColor(context!!.resources!!.getColor(R.color.black))
                leftListenr.onClick(v)
            }
        })
        findViewById<Button>(R.id.rightTab).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                // This mirrors the left handler: it applies the checked style to the right button
                // and the plain style to the left one.
                tabCheck=RIGHT_TAB_CHECK
                findViewById<Button>(R.id.leftTab).setBackgroundResource(R.drawable.tab_button_bg)
                findViewById<Button>(R.id.leftTab).setTextColor(context!!.resources!!.getColor(R.color.black))
                findViewById<Button>(R.id.rightTab).setBackgroundResource(R.drawable.tab_button_checked_bg)
                findViewById<Button>(R.id.rightTab).setTextColor(context!!.resources!!.getColor(R.color.white))
                rightListener.onClick(v)
            }
        })
    }
}
