/*
 * Offers two choices, each wired to a handler field that is read at click time, so
 * setClickListener works before or after the dialog is shown.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.dianping.horai.common.R

class SelectFindAccountDialog (context: Context) : Dialog(context) {


    private var accountHandler: (View) -> Unit = {
        dismiss()
    }

    private var pwdHandler: (View) -> Unit = {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_find_account_layout)
        // The dialog is dismissed after every click, whether or not the handler already dismissed
        // it.
        findViewById<TextView>(R.id.accountBtn).setOnClickListener {
            accountHandler(it)
            dismiss()
        }
        findViewById<TextView>(R.id.pwdBtn).setOnClickListener {
            pwdHandler(it)
            dismiss()
        }
    }

   /**
    * Both handlers are replaced together; neither can be set on its own here.
    */
   fun setClickListener(accountHandler: (View) -> Unit,pwdHandler: (View) -> Unit) {
       this.accountHandler = accountHandler
       this.pwdHandler = pwdHandler;
   }
}
