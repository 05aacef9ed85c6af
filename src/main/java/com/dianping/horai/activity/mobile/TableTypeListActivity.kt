/*
 * Shows the table type list, taking its action bar title from a string resource so the heading
 * follows localized text, and reports a fixed page name.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity

class TableTypeListActivity : BaseHoraiActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_table_type_list)
        val title = resources.getString(R.string.table_type_list_title)
        initActionBar(title)
    }

    override fun pageName(): String {
        return "horai_table_list"
    }

}
