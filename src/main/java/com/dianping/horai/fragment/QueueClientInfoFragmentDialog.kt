/*
 * Shows the inherited queue info dialog with its print button hidden; the hide runs after the
 * parent's onCreateDialog has built the dialog.
 */
package com.dianping.horai.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.View

class QueueClientInfoFragmentDialog : QueueInfoFragmentDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        printBtn.visibility = View.GONE
        return dialog
    }
}
