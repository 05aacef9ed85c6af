/*
 * Presents a bottom-anchored, full-width dialog with three mutually exclusive choices, the views
 * hengping, suping1 and suping2, stored as orientation 0, 1 or 2. Tapping a choice sets
 * orientation and reruns updateSelect, so exactly one view is marked selected. Setting orientation
 * before showing picks the initial choice. The finish button reports orientation through
 * listener.onConfirm, and cancel calls listener.onDismiss, each then dismissing. Closing the
 * dialog any other way invokes neither.
 */
package com.dianping.horai.view

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.dianping.horai.common.R

class TVSettingConfigDialog(context: Context?, themeResId: Int)
        : android.app.Dialog(context, themeResId) {

    var orientation: Int = 0
    /**
     * Typed as the nested OnDismissListener below, not the platform's DialogInterface one.
     */
    var listener: OnDismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since window features can't be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_tv_config)
        initView()
    }

    fun initView() {

        var hengping = findViewById<FrameLayout>(R.id.hengping)
        val suping1 = findViewById<FrameLayout>(R.id.suping1)
        val suping2 = findViewById<FrameLayout>(R.id.suping2)

        updateSelect(hengping, suping1, suping2)

        // 取消
        findViewById<TextView>(R.id.cancelButton).setOnClickListener {
            listener?.onDismiss()
            dismiss()
        }

        // 完成
        findViewById<TextView>(R.id.finishButton).setOnClickListener {
            listener?.onConfirm(orientation)
            dismiss()
        }

        // 横屏
        findViewById<FrameLayout>(R.id.hengping).setOnClickListener {
            // Each choice handler re-finds the three views and redraws the selection after
            // changing orientation.
            orientation = 0
            var hengping = findViewById<FrameLayout>(R.id.hengping)
            val suping1 = findViewById<FrameLayout>(R.id.suping1)
            val suping2 = findViewById<FrameLayout>(R.id.suping2)
            updateSelect(hengping, suping1, suping2)
        }

        // 竖屏1
        findViewById<FrameLayout>(R.id.suping1).setOnClickListener {
            orientation = 1
            var hengping = findViewById<FrameLayout>(R.id.hengping)
            val suping1 = findViewById<FrameLayout>(R.id.suping1)
            val suping2 = findViewById<FrameLayout>(R.id.suping2)
            updateSelect(hengping, suping1, suping2)
        }

        // 竖屏2
        findViewById<FrameLayout>(R.id.suping2).setOnClickListener {
            orientation = 2
            var hengping = findViewById<FrameLayout>(R.id.hengping)
            val suping1 = findViewById<FrameLayout>(R.id.suping1)
            val suping2 = findViewById<FrameLayout>(R.id.suping2)
            updateSelect(hengping, suping1, suping2)
        }

        window.setGravity(Gravity.BOTTOM)
    }

    fun updateSelect(hengping: FrameLayout, suping1: FrameLayout, suping2: FrameLayout) {
        // Any value other than 0 or 1 falls to else, so orientation 5, for example, selects
        // suping2.
        when(orientation) {
            0 -> {
                hengping.isSelected = true
                suping1.isSelected = false
                suping2.isSelected = false
            }
            1 -> {
                hengping.isSelected = false
                suping1.isSelected = true
                suping2.isSelected = false
            }
            else -> {
                hengping.isSelected = false
                suping1.isSelected = false
                suping2.isSelected = true
            }
        }

    }

    override fun show() {
        super.show()
        // Set after super.show(), which runs onCreate on first show, so the window is sized
        // full-width and content-high once its content exists.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    interface OnDismissListener {
        fun onDismiss()
        fun onConfirm(orientation: Int)
    }
}
