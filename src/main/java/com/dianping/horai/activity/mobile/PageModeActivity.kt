/*
 * Shows the page mode setting screen with an operate bar whose action posts a save event on the
 * default EventBus for whichever subscriber handles saving.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity
import org.greenrobot.eventbus.EventBus

class PageModeActivity : BaseHoraiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page_mode)

        // The title is read from a string resource, so it follows the device locale.
        initOperateBar(resources.getText(R.string.page_mode).toString()) {
            EventBus.getDefault().post("mobile_page_mode_save")
        }
    }

    override fun pageName(): String {
        return "horai_pagemode"
    }

}
