/*
 * Loads the shop's coupons and lets the user pick one, then returns the pick to the caller. On
 * failure getShopCoupon's handler passes an empty list, so both outcomes go through initView,
 * which builds the adapter once and switches between the list and the empty view. A tap stores the
 * choice in selectItem and in the adapter's selectCouponId, and the operate bar's action sends it
 * back with RESULT_OK.
 */
package com.dianping.horai.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.dianping.horai.adapter.CouponSelectListAdapter
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.mapimodel.OQWCouponDetail
import com.dianping.horai.common.R
import com.dianping.horai.common.getShopCoupon
import kotlinx.android.synthetic.main.activity_coupon_select_list_layout.*

class CouponSelectListActivity : BaseHoraiActivity() {

    // Stays null until a row is tapped, so submitting without a choice returns a null extra.
    var selectItem: OQWCouponDetail? = null
    lateinit var couponSelectListAdapter: CouponSelectListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_select_list_layout)
        initOperateBar("选择优惠券") {
            submit()
        }
        showProgressDialog("加载中")
        // The first callback handles failure by showing the empty state; the second receives the
        // loaded coupons.
        getShopCoupon({
            dismissProgressDialog()
            initView(ArrayList())
        }, {
            dismissProgressDialog()
            initView(it)
        })

    }

    private fun submit() {
        val intent = Intent()
        intent.putExtra("selectItem", selectItem)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun initView(list: List<OQWCouponDetail>) {
        if (list.isNotEmpty()) {
            // Keeps an existing adapter if initView runs again, so a later non-empty list would
            // not replace the one already shown.
            if (!::couponSelectListAdapter.isInitialized) {
                couponSelectListAdapter = CouponSelectListAdapter(list)
                couponListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                couponListView.adapter = couponSelectListAdapter
                couponSelectListAdapter.setItemClickListener(object : CouponSelectListAdapter.OnItemClickListener {
                    override fun onSelectClick(item: OQWCouponDetail) {
                        selectItem = item
                        couponSelectListAdapter.selectCouponId = item.couponId
                        couponSelectListAdapter.notifyDataSetChanged()
                    }
                })
            }
            noneView.visibility = View.GONE
            couponListView.visibility = View.VISIBLE
        } else {
            noneView.visibility = View.VISIBLE
            couponListView.visibility = View.GONE
        }

    }

    override fun pageName(): String = "coupon_select_list"
}
