/*
 * Shows the call-number mode screen: it inflates its layout and takes the action bar title from
 * the callnum_mode string resource.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity

class CallNumModeActivity : BaseHoraiActivity() {

    override fun pageName(): String {
        return "horai_callnnum_mode"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_num_mode)
        initActionBar(resources.getText(R.string.callnum_mode).toString())
    }
}
