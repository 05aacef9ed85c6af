/*
 * Shows the store-selection screen: onCreate sets the layout returned by layoutId and gives the
 * action bar its title text.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity

class ShopListActivity : BaseHoraiActivity() {
    override fun pageName() = "horai_shop_list"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initActionBar("请选择门店")
    }

    fun layoutId() = R.layout.activity_shop_list
}
