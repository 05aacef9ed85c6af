/*
 * Shows the queue history page using the history layout and a fixed action bar title, and reports
 * its page name as horai_history.
 */
package com.dianping.horai.activity

import android.os.Bundle
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.common.R

class QueueHistoryActivity : BaseHoraiActivity() {

    override fun pageName(): String {
        return "horai_history"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_queue_history)
        initActionBar("历史订单")
    }
}
