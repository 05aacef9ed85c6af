/*
 * Inflates the switch layout under a fixed action bar title and returns a constant page name for
 * the base activity. Nothing else runs here.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity

class WxappSwitchActivity : BaseHoraiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxapp_switch)
        initActionBar("扫码排队")
    }

    override fun pageName(): String {
        return "horai_qrcode_switch"
    }

}
