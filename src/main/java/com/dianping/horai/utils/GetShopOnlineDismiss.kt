/*
 * On any View click, dismisses the CommonDialog supplied at construction.
 */
package com.dianping.horai.utils

import android.view.View
import com.dianping.horai.view.CommonDialog

class GetShopOnlineDismiss(private val dialog: CommonDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        dialog.dismiss()
    }
}
