/*
 * A title-less dialog offering two choices; tapping either button runs the handler passed to
 * setClickListener with the tapped view, then closes the dialog.
 */
package com.dianping.horai.login.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.dianping.horai.login.R

class SelectFindAccountDialog(context: Context): Dialog(context) {

    /**
     * Looked up again on every access, so these resolve only after setContentView in onCreate has
     * run.
     */
    private val accountBtn
        get() = findViewById<TextView>(R.id.accountBtn)
    private val pwdBtn
        get() =  findViewById<TextView>(R.id.pwdBtn)

    /**
     * The default handlers only dismiss, so an unconfigured dialog still closes when tapped.
     */
    private var accountHandler: (View) -> Unit = { dismiss() }
    private var pwdHandler: (View) -> Unit = { dismiss() }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_find_account_layout)
        accountBtn.setOnClickListener {
            accountHandler(it)
            dismiss()
        }
        pwdBtn.setOnClickListener {
            pwdHandler(it)
            dismiss()
        }
    }

    /**
     * The handlers are read when a button is tapped, so calling this before or after show works.
     */
    fun setClickListener(
        accountHandler: (View) -> Unit,
        pwdHandler: (View) -> Unit
    ) {
        this.accountHandler = accountHandler
        this.pwdHandler = pwdHandler
    }

}
