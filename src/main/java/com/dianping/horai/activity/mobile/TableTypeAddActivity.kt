/*
 * Edits a table type. The operate bar's action posts a save request on the default EventBus, and
 * the activity finishes itself when a success string comes back on the same bus.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TableTypeAddActivity : BaseHoraiActivity() {
    override fun pageName(): String {
        return "horai_table_edit"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_table_type_add)
        initOperateBar(resources.getText(R.string.table_type_edit_title).toString()) {
            EventBus.getDefault().post("event_table_type_save")
        }
        // Registration happens after setup so the success reply can reach onEvent. It is paired
        // with the unregister in onDestroy, so replies are handled only while the activity is
        // alive.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: String) {
        // Because the subscriber takes any String, every string event posted on the bus arrives
        // here, and all except the success string are ignored.
        when (event) {
            "table_type_save_success" -> finish()
        }
    }


}
