/*
 * A click action written as a Kotlin function type that only dismisses the dialog it was given.
 */
package com.dianping.horai.activity.tablet

import android.view.View
import com.dianping.horai.view.CommonDialog

internal class DismissDialogAction(private val dialog: CommonDialog): (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
    }
}
