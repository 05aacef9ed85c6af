/*
 * Shows a dialog with an optional title, a plain or HTML body, and confirm and cancel buttons. The
 * setters only store values in fields, and onCreate copies them into the views when the dialog is
 * created. Changes made after that first creation don't reach the views. Each button runs its
 * stored handler, which by default just dismisses. A handler passed in replaces that default, so
 * it must dismiss the dialog itself if the dialog should close. The nested Builder collects the
 * same values and passes them in through the title/content constructor and the button setters.
 */
package com.dianping.horai.base.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.dianping.horai.base.R

class CommonDialog(context: Context): Dialog(context) {
    private var mContent: String = ""
    private var mTitle: String = ""
    var isContentHtml: Boolean = false
    private var mConfirmText: String? = "确定"
    private var mCancelText: String? = "取消"

    /**
     * 0 is View.VISIBLE, so both buttons show unless setIgnoreButton hides the confirm one.
     */
    private var mConfirmButtonVisibility: Int = 0
    private var mCancelButtonVisibility: Int = 0

    private var confirmHandler: (v: View) -> Unit = {
        dismiss()
    }
    private var cancelHandler: (v: View) -> Unit = {
        dismiss()
    }

    /**
     * Fills title and content before onCreate reads them.
     */
    constructor(title: String, content: String, context: Context): this(context) {
        mTitle = title
        mContent = content
    }

    fun setTitle(title: String){
        mTitle = title
    }
    fun setContent(content: String){
        mContent = content
    }
    fun setConfirmButton(buttonText:String , handler:(v: View)  -> Unit ) {
        mConfirmText = buttonText
        confirmHandler = handler
    }
    fun setCancelButton(buttonText:String, handler:(v: View) -> Unit ){
        mCancelText = buttonText
        cancelHandler = handler
    }

    /**
     * Single-button mode: hides confirm and puts this label and handler on the cancel button
     * instead.
     */
    fun setIgnoreButton(buttonText:String, handler:(v: View) -> Unit ){
        mConfirmButtonVisibility = View.GONE
        mCancelText = buttonText
        cancelHandler = handler
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_common)
        // An empty title hides the title view rather than leaving a blank line.
        if(TextUtils.isEmpty(mTitle)) {
            findViewById<TextView>(R.id.title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.title).text = mTitle
        }
        // HTML is parsed only when isContentHtml is set and the content is non-empty; otherwise
        // the raw string is shown, tags and all.
        if(TextUtils.isEmpty(mContent) || !isContentHtml) {
            findViewById<TextView>(R.id.content).text = mContent
        } else {
            findViewById<TextView>(R.id.content).text = Html.fromHtml(mContent)
        }
        findViewById<Button>(R.id.confirmButton).text = mConfirmText
        findViewById<Button>(R.id.cancelButton).text = mCancelText
        findViewById<Button>(R.id.confirmButton).setOnClickListener { confirmHandler(it) }
        findViewById<Button>(R.id.confirmButton).setVisibility(mConfirmButtonVisibility)
        findViewById<Button>(R.id.cancelButton).setOnClickListener { cancelHandler(it) }
        findViewById<Button>(R.id.cancelButton).setVisibility(mCancelButtonVisibility)
    }

    /**
     * Thin wrapper over Dialog.setCanceledOnTouchOutside.
     */
    fun setCanceledTouchOutside(cancelTouchOutside : Boolean){
        this.setCanceledOnTouchOutside(cancelTouchOutside)
    }

    /**
     * Builds a CommonDialog step by step: title, content, the sure and cancel labels, and what a
     * sure click does with the dialog (by default it closes it). Cancel closes the dialog.
     */
    class Builder(private val context: Context) {
        private var title = ""
        private var content = ""
        private var sureText = "确定"
        private var cancelText = "取消"
        private var onSureClick: ((Dialog) -> Unit)? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setSureText(sureText: String): Builder {
            this.sureText = sureText
            return this
        }

        fun setCancelText(cancelText: String): Builder {
            this.cancelText = cancelText
            return this
        }

        fun setOnSureClick(onSureClick: (Dialog) -> Unit): Builder {
            this.onSureClick = onSureClick
            return this
        }

        fun build(): CommonDialog {
            val dialog = CommonDialog(title, content, context)
            // onSureClick is read when the button is clicked, not when build runs, so
            // setOnSureClick still takes effect after build; while it is null, a click only
            // dismisses.
            dialog.setConfirmButton(sureText) {
                val click = onSureClick
                if (click != null) click(dialog) else dialog.dismiss()
            }
            dialog.setCancelButton(cancelText) { dialog.dismiss() }
            return dialog
        }
    }
}
