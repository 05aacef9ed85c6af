/*
 * Shows a tips screen whose button opens UploadAudioGuideFragment as a new setting screen.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import com.dianping.horai.base.utils.startSettingFragment
import com.dianping.horai.common.R
import kotlinx.android.synthetic.main.activity_upload_audio_tips.*

class UploadAudioTipsFragment : HoraiBaseSettingFragment() {

    override fun initActionBar() {
        addActionBar("自定义语音包")
    }

    override fun layout(): Int {
        return R.layout.activity_upload_audio_tips
    }

    override fun initView() {

        startUploadBtn.setOnClickListener {
            activity?.let { context ->
                context.startSettingFragment(UploadAudioGuideFragment::class.java, Bundle())
            }
        }
    }

    override fun initData() {
        // When the "is_pop_back" argument is true the fragment closes itself at once; missing
        // arguments count as false.
        val isPopBack = arguments?.getBoolean("is_pop_back") ?: false
        if (isPopBack) {
            finish()
        }
    }
}
