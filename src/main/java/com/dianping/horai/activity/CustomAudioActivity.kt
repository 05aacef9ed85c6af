/*
 * Shows the custom voice pack screen, locked to landscape when the local screen config is tablet
 * mode and to portrait otherwise, under a fixed action bar title.
 */
package com.dianping.horai.activity

import com.dianping.horai.base.base.BaseHoraiActivity
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.dianping.horai.R
import com.dianping.horai.constants.CommonConstants
import com.dianping.horai.manager.config.LocalConfigManager

class CustomAudioActivity : BaseHoraiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Any other screenConfig value, including one never set, falls through to portrait.
        if (LocalConfigManager.screenConfig == CommonConstants.TABLET_MODE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_audio_layout)
        initActionBar("自定义语音包")
    }

    override fun pageName(): String = ""
}
