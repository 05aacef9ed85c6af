/*
 * Loads the shop's coupons through getShopCoupon and shows them in a single-choice list that the
 * user submits back to the caller. A progress dialog covers the load, and both callbacks dismiss
 * it before passing a list to refreshList; one callback always passes an empty list. refreshList
 * builds the adapter once, and its click listener records the tapped coupon and highlights it by
 * couponId.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dianping.horai.adapter.CouponSelectListAdapter
import com.dianping.horai.base.mapimodel.OQWCouponDetail
import com.dianping.horai.common.R
import com.dianping.horai.common.getShopCoupon
import kotlinx.android.synthetic.main.activity_coupon_select_list_layout.view.*

class CouponSelectFragment : HoraiSettingBaseFragment(){
    // Created on the first non-empty load and reused on later loads, so the click listener is
    // attached only once.
    lateinit var couponSelectListAdapter:CouponSelectListAdapter
    // Set only by a tap in the list, so it stays null if the user submits without choosing.
    var selectItem:OQWCouponDetail?=null
    // Falls back to an empty string when the "select_id" argument is absent.
    var selectId=""

    override fun layout(): Int {
        return R.layout.activity_coupon_select_list_layout
    }

    private fun refreshList(data:List<OQWCouponDetail>){
        if(data.isNotEmpty()){
            if(!this::couponSelectListAdapter.isInitialized){
                couponSelectListAdapter= CouponSelectListAdapter(data)
                couponSelectListAdapter.setItemClickListener(object : CouponSelectListAdapter.OnItemClickListener{
                    override fun onSelectClick(item: OQWCouponDetail) {
                        selectItem=item
                        couponSelectListAdapter.selectCouponId = item.couponId
                        couponSelectListAdapter.notifyDataSetChanged()
                    }
                })
            }
            view!!.couponListView.layoutManager=LinearLayoutManager(activity,RecyclerView.VERTICAL,false)
            // Each refresh sets the highlight back to the id passed in, even if a tap changed it
            // earlier.
            couponSelectListAdapter.selectCouponId = selectId
            view!!.couponListView.adapter=couponSelectListAdapter
            view!!.noneView.visibility=View.GONE
            view!!.couponListView.visibility=View.VISIBLE
        }else{
            // An empty result shows the placeholder and hides the list.
            view!!.noneView.visibility=View.VISIBLE
            view!!.couponListView.visibility=View.GONE
        }
    }

    override fun initData() {
        selectId=arguments?.getString("select_id")?:""
    }

    override fun initView() {
        showProgressDialog("加载中")
        getShopCoupon({
            dismissProgressDialog()
            refreshList(ArrayList())
        },{
            dismissProgressDialog()
            refreshList(it)
        })
    }

    override fun initActionBar() {
        addOperatorActionBar("创建排队优惠" ,View.OnClickListener { submit() }, View.OnClickListener { finish() })
    }

    private fun submit(){
        val bundle=Bundle()
        // The value stored here may be null when nothing was tapped.
        bundle.putParcelable("selectItem",selectItem)
        finish(bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        selectItem=null
    }
}
