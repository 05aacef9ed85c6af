/*
 * Extends the KNB web fragment, passing back presses straight to the parent.
 */
package com.dianping.horai.base.web

import com.sankuai.meituan.android.knb.KNBWebFragment

class HoraiWebFragment : KNBWebFragment() {

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
