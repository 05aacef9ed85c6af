/*
 * Inflates the entrance layout under a titled action bar and returns a constant page name, adding
 * no behaviour of its own beyond that setup.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity

class DPEntranceActivity : BaseHoraiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dp_entrance)
        initActionBar("美团点评排队入口")
    }

    override fun pageName(): String {
        return "horai_dpentrance_switch"
    }

}
