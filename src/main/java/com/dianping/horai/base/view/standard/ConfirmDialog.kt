/*
 * A confirmation dialog with a title and two buttons. The setters only store the title, labels,
 * visibilities and click handlers in fields. onCreate copies them onto the inflated layout, so set
 * them before the dialog is first shown. The create factory wraps each caller handler so the
 * dialog dismisses right after it runs. It also turns off dismissal by touching outside.
 */
package com.dianping.horai.base.view.standard

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.dianping.horai.base.R

class ConfirmDialog(context: Context): Dialog(context) {
    private var mTitle = ""
    private var mCancelText = "取消"
    private var mConfirmText = "确定"
    /**
     * The default handler only dismisses. setConfirmButton replaces it entirely, so a handler
     * passed there must dismiss the dialog itself if it should close.
     */
    private var confirmHandler: (View) -> Unit = {
        dismiss()
    }
    private var cancelHandler: (View) -> Unit = {
        dismiss()
    }
    private var mConfirmButtonVisibility = View.VISIBLE
    private var mCancelButtonVisibility = View.VISIBLE

    constructor(title: String, context: Context) : this(context) {
        mTitle = title
    }

    companion object {
        fun create(
            context: Context,
            title: String,
            confirmText: String = "确定",
            cancelText: String = "取消",
            confirmHandler: (View) -> Unit = {},
            cancelHandler: (View) -> Unit = {}
        ): ConfirmDialog {
            // With the default empty handlers, a tap on either button just closes the dialog.
            val dialog = ConfirmDialog(context)
            dialog.setTitle(title)
            dialog.setConfirmButton(confirmText) {
                confirmHandler.invoke(it)
                dialog.dismiss()
            }

            dialog.setCancelButton(cancelText) {
                cancelHandler.invoke(it)
                dialog.dismiss()
            }

            // Dismissal by back press is not affected here, only dismissal by touching outside the
            // dialog.
            dialog.setCanceledTouchOutside(false)
            return dialog
        }
    }

    /**
     * This String overload only stores the text. onCreate shows it in tvTitle, and an empty string
     * hides that view instead.
     */
    fun setTitle(title: String) {
        this.mTitle = title
    }

    fun setConfirmButton(buttonText: String, handler: (View) -> Unit) {
        this.mConfirmText = buttonText
        this.confirmHandler = handler
    }

    fun setCancelButton(buttonText: String, handler: (View) -> Unit) {
        this.mCancelText = buttonText
        this.cancelHandler = handler
    }

    fun hideConfirmButton() {
        this.mConfirmButtonVisibility = View.GONE
    }

    fun hideCancelButton() {
        this.mCancelButtonVisibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because window features can only be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.dialog_confirm_st)
        if (TextUtils.isEmpty(mTitle)) {
            findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvTitle).text = mTitle
        }

        findViewById<Button>(R.id.btnCancel).text = mCancelText
        findViewById<Button>(R.id.btnConfirm).text = mConfirmText
        // The listeners read the handler fields at click time, so later setter calls still swap
        // the handlers. Text and visibility are copied only here, so later label or hide calls
        // have no visible effect.
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            cancelHandler(it)
        }
        findViewById<Button>(R.id.btnCancel).visibility = mCancelButtonVisibility
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            confirmHandler(it)
        }
        findViewById<Button>(R.id.btnConfirm).visibility = mConfirmButtonVisibility
    }

    fun setCanceledTouchOutside(cancel: Boolean) {
        setCanceledOnTouchOutside(cancel)
    }
}
