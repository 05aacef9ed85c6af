/*
 * Shows the search box page with the action bar hidden, using the search layout, and reports its
 * page name as search_box.
 */
package com.dianping.horai.activity

import android.os.Bundle
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.common.R

class SearchBoxActivity : BaseHoraiActivity() {

    override fun pageName(): String {
        return "search_box"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_box_layout)
        hideActionBar()
    }
}
