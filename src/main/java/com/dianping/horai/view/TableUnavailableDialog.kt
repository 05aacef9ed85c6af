/*
 * Shows a centered dialog saying that the named table is occupied, with two ways out: pick another
 * table or start the meal directly. onCreate inflates the layout and sizes the window, then
 * initViews sets the message and wires the buttons. Each button runs its callback before
 * dismissing. Back and outside taps are disabled, so a button is the only way to close it.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dianping.horai.common.R

/**
 * Description: 桌台不可用弹框
 */
class TableUnavailableDialog(
    context: Context,
    private val displayTableName: String,
    private val onReselect: () -> Unit,
    private val onDirectRepast: (() -> Unit)? = null
) : Dialog(context, R.style.TableUnavailableDialog) {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_table_unavailable)
        
        // 设置窗口属性
        window?.setGravity(Gravity.CENTER)
        // Wrap-content in both directions sizes the window to the inflated layout rather than a
        // fixed width.
        window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        
        initViews()
    }
    
    private fun initViews() {
        val messageText = findViewById<TextView>(R.id.messageText)
        val directRepastButton = findViewById<Button>(R.id.directRepastButton)
        val confirmButton = findViewById<Button>(R.id.confirmButton)
        
        // 设置消息文本
        messageText.text = "$displayTableName 桌台已被占用，请重新选择桌台"
        
        // 直接开餐按钮点击事件
        directRepastButton.setOnClickListener {
            // The direct-meal callback is optional; when it is null this button only dismisses the
            // dialog.
            onDirectRepast?.invoke()
            dismiss()
        }
        
        // 确认按钮点击事件（重新选择桌台）
        confirmButton.setOnClickListener {
            onReselect()
            dismiss()
        }
        
        // 设置对话框外部点击不可取消
        setCanceledOnTouchOutside(false)
        // With both flags off, neither the back key nor a tap outside closes the dialog, so the
        // user must press one of the two buttons.
        setCancelable(false)
    }
    
}
