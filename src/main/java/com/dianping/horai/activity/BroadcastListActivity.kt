/*
 * Shows the broadcast list screen from its layout with the action bar hidden, and reports its page
 * name as broadcast_list.
 */
package com.dianping.horai.activity

import android.os.Bundle
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.common.R

class BroadcastListActivity:BaseHoraiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brcadcast_list)
        hideActionBar()
    }

    override fun pageName(): String {
        return "broadcast_list"
    }

}
