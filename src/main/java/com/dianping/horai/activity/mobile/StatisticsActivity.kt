/*
 * Shows the business statistics screen: onCreate sets the layout returned by layoutId, then gives
 * the action bar its title text.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity

class StatisticsActivity : BaseHoraiActivity() {
    override fun pageName() = "queue_statistics"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initActionBar("营业统计")

    }

    fun layoutId() = R.layout.activity_statistics
}
