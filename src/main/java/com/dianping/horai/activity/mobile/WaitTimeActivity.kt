/*
 * Inflates the wait time layout under a fixed action bar title and returns a constant page name,
 * adding no behaviour of its own.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity

class WaitTimeActivity : BaseHoraiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wait_time)
        initActionBar("展示等位时长")
    }

    override fun pageName(): String {
        return "horai_waittime_switch"
    }

}
