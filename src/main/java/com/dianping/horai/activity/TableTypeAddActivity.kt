/*
 * Hosts a TableTypeAddFragment and passes it a "type" argument. The value comes from the "type"
 * query parameter of the launching intent's URI, and is "1" when there is no data or no such
 * parameter.
 */
package com.dianping.horai.activity

import android.os.Bundle
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.common.R
import com.dianping.horai.fragment.TableTypeAddFragment

class TableTypeAddActivity : BaseHoraiActivity() {

    override fun pageName(): String {
        return "horai_table_edit"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_table_type_add)
        hideActionBar()
        var type = if (intent.data != null && intent.data.getQueryParameter("type") != null)
            intent.data.getQueryParameter("type") else "1"
        val frag = TableTypeAddFragment()
        val bundle = Bundle()
        bundle.putString("type", type)
        frag.arguments = bundle
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.tableTypeAddFrame, frag)
        // The transaction is committed only on first creation; after a restore, the fragment
        // manager brings back the earlier fragment, so this one is discarded.
        if (savedInstanceState == null) fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
