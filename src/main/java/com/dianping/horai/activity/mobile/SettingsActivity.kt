/*
 * Hosts the settings screen by inflating its layout under a titled action bar, and pageName gives
 * the base activity a fixed identifier for this page.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity

class SettingsActivity : BaseHoraiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initActionBar("设置")
    }

    override fun pageName(): String {
        return "horai_setting"
    }
}
