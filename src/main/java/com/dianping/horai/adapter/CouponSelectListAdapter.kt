/*
 * Shows a list of coupons in a RecyclerView, one row each with amount, unit, spending threshold,
 * title, validity dates and a radio button. The adapter keeps its own copy of the coupons,
 * replaced as a whole by refreshData. Each bind compares selectCouponId with the row's couponId to
 * decide which radio button is checked.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import com.dianping.horai.base.mapimodel.OQWCouponDetail
import com.dianping.horai.common.R

import java.text.SimpleDateFormat

class CouponSelectListAdapter(data: List<OQWCouponDetail>) : RecyclerView.Adapter<CouponSelectListAdapter.CouponViewHolder>() {
    /**
     * Filled by copying the constructor's list, so later changes to the caller's list do not show
     * until refreshData is called.
     */
    private val couponData: MutableList<OQWCouponDetail> = arrayListOf()
    var listener: OnItemClickListener? = null
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Read only at bind time, so changing it does not redraw rows that are already bound until
     * they are bound again.
     */
    var selectCouponId = ""

    init {
        couponData.addAll(data)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponSelectListAdapter.CouponViewHolder {
        val itemV = LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_select_list_view, parent, false)
        return CouponViewHolder(itemV)
    }

    override fun getItemCount(): Int {
        return couponData.size
    }

    override fun onBindViewHolder(holder: CouponSelectListAdapter.CouponViewHolder, position: Int) {
        holder.bindView(couponData[position])
    }

    /**
     * Clears and refills the copy, then redraws every row.
     */
    fun refreshData(data: List<OQWCouponDetail>) {
        couponData.clear()
        couponData.addAll(data)
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onSelectClick(item: OQWCouponDetail)
    }

    inner class CouponViewHolder(view: View): RecyclerView.ViewHolder(view) {

        fun bindView(item: OQWCouponDetail) {
            itemView.findViewById<TextView>(R.id.nameTextView).text = item.couponMoney
            itemView.findViewById<TextView>(R.id.unitTextView).text = item.unitName
            itemView.findViewById<TextView>(R.id.statusTextView).text =
             when(item.minConsumeMoney) {
                 null -> "无使用门槛"
                 "0" -> "无使用门槛"
                 else -> "满${item.minConsumeMoney}可使用"
             }
            itemView.findViewById<TextView>(R.id.couponTitleView).text = item.couponName
            itemView.findViewById<TextView>(R.id.couponTimeView).text = "有效期${sdf.format(item.beginTime)}至${sdf.format(item.endTime)}"
            itemView.findViewById<RadioButton>(R.id.selectBtnView).apply {
                // Checked state is set again on every bind because recycled views keep the state
                // of their previous row.
                isChecked = TextUtils.equals(selectCouponId, item.couponId)
            }
            itemView.findViewById<RadioButton>(R.id.selectBtnView).setOnClickListener {
                // Only reports the tapped item; the adapter never changes selectCouponId itself.
                listener?.onSelectClick(item)
            }
        }
    }
}
