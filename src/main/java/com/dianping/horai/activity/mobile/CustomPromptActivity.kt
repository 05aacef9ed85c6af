/*
 * Hosts the prompt text settings screen and hands both saving and back navigation to EventBus
 * subscribers by posting string events.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity
import org.greenrobot.eventbus.EventBus

class CustomPromptActivity : BaseHoraiActivity() {
    override fun pageName(): String {
        return "horai_prompt"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_prompt)
        initOperateBar("提示语设置") {
            EventBus.getDefault().post("prompt_save")
        }
    }

    /**
     * With no super call, a back press alone does not close this screen. Whatever handles this
     * event decides what happens next.
     */
    override fun onBackPressed() {
        EventBus.getDefault().post("prompt_back")
    }

}
