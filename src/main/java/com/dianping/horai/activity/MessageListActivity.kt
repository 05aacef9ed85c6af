/*
 * Message list screen. It only sets the list layout and hides the action bar, so all list content
 * comes from that layout.
 */
package com.dianping.horai.activity

import android.os.Bundle

import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.common.R

class MessageListActivity : BaseHoraiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_list_layout)
        hideActionBar()
    }

    override fun pageName(): String {
        return "message_list"
    }
}
