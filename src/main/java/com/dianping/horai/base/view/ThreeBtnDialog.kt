/*
 * Three-button version of the confirm dialog, with confirm, cancel and a middle button, each
 * running a stored handler that by default dismisses. The setters store text and handlers, and
 * onCreate picks a large or normal layout and copies the values in. mContent is lateinit, so the
 * title/content constructor or setContent must run before the dialog is created. Otherwise
 * onCreate throws UninitializedPropertyAccessException.
 */
package com.dianping.horai.base.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.dianping.horai.base.R
import com.dianping.horai.base.utils.isBigScreen

class ThreeBtnDialog(context: Context): Dialog(context) {
    lateinit var mContent: String
    var mTitle: String = ""
    private var mConfirmText: String? = "确定"
    private var mCancelText: String? = "取消"

    private var mConfirmButtonVisibility: Int = 0
    private var mCancelButtonVisibility: Int = 0
    /**
     * 0 is View.VISIBLE, so the middle button shows even with its default empty label.
     */
    private var mMiddleButtonVisibility: Int = 0

    private var mMiddleText: String? = ""

    private var confirmHandler: (v: View) -> Unit = {
        dismiss()
    }
    private var cancelHandler: (v: View) -> Unit = {
        dismiss()
    }
    private var middleHandler: (v: View) -> Unit = {
        dismiss()
    }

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
     * Single-button mode: hides confirm and moves this label and handler onto the cancel button.
     */
    fun setIgnoreButton(buttonText:String, handler:(v: View) -> Unit ){
        mConfirmButtonVisibility = View.GONE
        mCancelText = buttonText
        cancelHandler = handler
    }

    fun setMidleeButtn(buttonText: String,handler: (v: View) -> Unit){
        mMiddleText = buttonText
        middleHandler = handler
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Both layouts must carry the same view ids, with asCallLogin being the middle button.
        setContentView(if (isBigScreen()) R.layout.dialog_three_btn_hd else R.layout.dialog_three_btn)
        if(TextUtils.isEmpty(mTitle)) {
            findViewById<TextView>(R.id.title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.title).text = mTitle
        }
        // Throws here if mContent was never set.
        findViewById<TextView>(R.id.content).text = mContent

        findViewById<Button>(R.id.confirmButton).text = mConfirmText
        findViewById<Button>(R.id.cancelButton).text = mCancelText
        findViewById<Button>(R.id.asCallLogin).text = mMiddleText
        findViewById<Button>(R.id.confirmButton).setOnClickListener { confirmHandler(it) }
        findViewById<Button>(R.id.confirmButton).setVisibility(mConfirmButtonVisibility)
        findViewById<Button>(R.id.cancelButton).setOnClickListener { cancelHandler(it) }
        findViewById<Button>(R.id.cancelButton).setVisibility(mCancelButtonVisibility)
        findViewById<Button>(R.id.asCallLogin).setVisibility(mMiddleButtonVisibility)
        findViewById<Button>(R.id.asCallLogin).setOnClickListener { middleHandler(it) }
    }
}
