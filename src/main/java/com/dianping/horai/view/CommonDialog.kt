/*
 * Builds a confirm/cancel dialog from values stored on the instance. The setters only record
 * texts, visibility and click handlers, and onCreate copies them into the layout, picked by screen
 * size, when the dialog is first created, which Dialog does on its first show. Texts, title and
 * visibility set after that have no effect on the views, while handlers are read from their fields
 * at click time. mContent must be assigned, by the secondary constructor or setContent, before
 * creation.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.common.R

class CommonDialog(context: Context) : Dialog(context) {

    private var mConfirmText: String = "确定"
    private var mCancelText: String = "取消"
    
    private var mCancelButtonVisibility = View.VISIBLE
    private var mConfirmButtonVisibility = View.VISIBLE;

    /**
     * Reading it in onCreate before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var mContent: String

    constructor(title: String, content: String, context: Context) : this(context) {
        this.mTitle = title
        this.mContent = content
    }

    /**
     * The default action for both buttons is to dismiss; a replacement handler takes over fully
     * and must call dismiss itself if the dialog should close.
     */
    private var confirmHandler: (View) -> Unit = {
        dismiss()
    }

    private var cancelHandler: (View) -> Unit = {
        dismiss()
    }
    
    var mTitle: String = ""

    fun setTitle(title: String) {
        mTitle = title
    }

    fun setContent(content: String) {
        mContent = content
    }

    fun setConfirmButton(buttonText: String, handler: (View) -> Unit) {
        mConfirmText = buttonText
        confirmHandler = handler
    }

    fun setCancelButton(buttonText: String, handler: (View) -> Unit) {
        mCancelText = buttonText
        cancelHandler = handler
    }

    /**
     * Leaves a single button: the confirm button is hidden, and the cancel slot gets the given
     * text and handler.
     */
    fun setIgnoreButton(buttonText: String, handler: (View) -> Unit) {
        mConfirmButtonVisibility = View.GONE;
        mCancelText = buttonText
        cancelHandler = handler
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(if (isBigScreen()) R.layout.dialog_common_hd else R.layout.dialog_common)

        // An empty title hides the title view instead of showing a blank row.
        if (TextUtils.isEmpty(mTitle)) {
            findViewById<TextView>(R.id.title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.title).text = mTitle
        }

        findViewById<TextView>(R.id.content).text = mContent

        findViewById<Button>(R.id.confirmButton).text = mConfirmText

        findViewById<Button>(R.id.cancelButton).text = mCancelText

        findViewById<Button>(R.id.confirmButton).run {
            setOnClickListener { confirmHandler(it) }
            visibility = mConfirmButtonVisibility;
        }

        findViewById<Button>(R.id.cancelButton).run {
            setOnClickListener { cancelHandler(it) }
            visibility = mCancelButtonVisibility
        }
    }

    fun setCanceledTouchOutside(cancel: Boolean) {
        setCanceledOnTouchOutside(cancel)
    }
}
