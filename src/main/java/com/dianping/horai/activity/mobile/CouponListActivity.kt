/*
 * Shows the coupon settings screen under a custom action bar and turns taps on its create view
 * into a plain string event on the default EventBus.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import android.widget.TextView
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity
import org.greenrobot.eventbus.EventBus

class CouponListActivity : BaseHoraiActivity() {

    fun layoutId() = R.layout.activity_coupon_list

    override fun pageName(): String {
        return "horai_coupon_list"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initActionBar(R.layout.actionbar_coupon_layout, true)
        title = "排队优惠设置"
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.createCouponView).setOnClickListener {
            // This activity registers no subscriber, so the post has an effect only if another
            // registered component handles this exact string.
            EventBus.getDefault().post("event_create_coupon")
        }
    }
}
