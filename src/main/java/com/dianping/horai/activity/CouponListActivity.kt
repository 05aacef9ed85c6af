/*
 * Lists the coupons passed in through the intent and lets staff verify each one. Pressing the
 * dialog's verify button calls verifyCoupon; on success removeItem drops the coupon from the
 * shared list, updates the count and sets a flag. finish reports result code 1009 only when that
 * flag is set.
 */
package com.dianping.horai.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.dianping.horai.R
import com.dianping.horai.adapter.CouponListAdapter
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.model.CouponInfo
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.verifyCoupon
import com.dianping.horai.view.VipUserDialog
import kotlinx.android.synthetic.main.activity_coupon_list_layout.*

/**
 * 待验券
 */
class CouponListActivity : BaseHoraiActivity() {

    // Backing list shared with CouponListAdapter; removeItem changes it in place and then notifies
    // the adapter.
    val list = ArrayList<CouponInfo>()
    // Set once any coupon is verified; finish reads it to choose the result.
    private var isRemove = false
    private lateinit var adapter: CouponListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_list_layout)
        // A missing extra leaves the list empty rather than failing.
        val temp: ArrayList<CouponInfo>? = intent.getParcelableArrayListExtra<CouponInfo>("coupon_list_data")
        if (temp != null) {
            for (item in temp) {
                list.add(item)
            }
        }
        initActionBar("待用券")
        initView()
    }

    fun initView() {
        // The error view appears only for an empty list while offline; returning here leaves the
        // adapter unset and the list view empty.
        if (list.size == 0 && !AppContext.isNetworkAvailable()) {
            netErrorView.visibility = View.VISIBLE
            return
        } else {
            netErrorView.visibility = View.GONE
        }
        countTextView.text = "共${list.size}张已领待用券"
        couponListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = CouponListAdapter(list)
        adapter.setOnConfirmClickListener(object : CouponListAdapter.OnConfirmClickListener {
            override fun onClick(item: CouponInfo) {
                val dialog: CommonDialog = CommonDialog("请确认用户已到店", "一旦验券，无法撤销", this@CouponListActivity)
                dialog.setConfirmButton("取消") {
                    dialog.dismiss()
                }
                // The button set through setCancelButton, labelled as the confirm action, is the
                // one that performs the verification.
                dialog.setCancelButton("确认验券") {
                    dialog.dismiss()
                    // The first callback shows its argument as a long toast; the second removes
                    // the coupon and opens VipUserDialog with the returned level, picture and
                    // tags.
                    val request = verifyCoupon(item.couponID, item.couponNo, {
                        HoraiToastUtil.showLong(this@CouponListActivity, it)
                    }, {
                        removeItem(item)
                        VipUserDialog(this@CouponListActivity, it.vipLevel, it.userPicUrl, it.userTags).show()
                    })
                    addAutoAbortRequest(request)
                }
                dialog.show()
            }
        })
        couponListView.adapter = adapter
    }

    fun removeItem(item: CouponInfo) {
        list.remove(item)
        countTextView.text = "共${list.size}张已领待用券"
        adapter.notifyDataSetChanged()
        isRemove = true
    }

    override fun finish() {
        if (isRemove) {
            // Without a removal no result is set, so the caller gets the default cancelled result.
            setResult(1009)
        }
        super.finish()
    }

    override fun pageName(): String = "coupon_list"

}
