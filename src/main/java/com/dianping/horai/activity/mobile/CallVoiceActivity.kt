/*
 * Shows the call settings screen by inflating its layout under a fixed action bar title, and
 * reports an empty page name.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity

class CallVoiceActivity : BaseHoraiActivity() {
    override fun pageName(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_voice_layout)
        initActionBar("叫号设置")
    }
}
