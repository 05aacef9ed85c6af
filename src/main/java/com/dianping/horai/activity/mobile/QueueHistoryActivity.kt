/*
 * Hosts the queue history screen by inflating its layout and titling the action bar, and supplies
 * the fixed page name that the base class asks for.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity

class QueueHistoryActivity : BaseHoraiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_queue_history)
        initActionBar("历史订单")
    }

    override fun pageName(): String {
        return "horai_history"
    }
}
