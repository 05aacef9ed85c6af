/*
 * Lists CouponInfo entries in a RecyclerView. Each row shows the coupon number, party size, user
 * name, an optional VIP level and optional user tags. onBindViewHolder hands each entry to
 * CouponViewHolder.bindView, which fills the views. bindView also hooks the row's confirm button
 * to the listener registered through setOnConfirmClickListener. Only that button reports a coupon;
 * tapping elsewhere on the row does nothing here. The listener is read when the button is pressed,
 * so it can be set before or after rows are bound.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dianping.horai.R
import com.dianping.horai.base.model.CouponInfo
import com.dianping.horai.view.TagGroup

class CouponListAdapter(private val couponData: List<CouponInfo>) :
        RecyclerView.Adapter<CouponListAdapter.CouponViewHolder>() {

    /**
     * Private, so it can be set only through setOnConfirmClickListener. Null means confirm presses
     * are ignored.
     */
    private var listener: OnConfirmClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        return CouponViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_list_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return couponData.size
    }

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        holder.bindView(couponData[position])
    }

    inner class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(item: CouponInfo) {
            itemView.findViewById<TextView>(R.id.couponIDTextView).text = "券号 ${item.couponNo}"
            itemView.findViewById<TextView>(R.id.peopleCount).text = "${item.peopleCount}人就餐"
            itemView.findViewById<TextView>(R.id.userNameTextView).text = item.userName
            // Zero counts as a real level: vipLevel 0 shows "Lv0", while -1 hides the label. Both
            // branches set visibility so a recycled row never keeps the state of the coupon it
            // showed before.
            if (item.vipLevel >= 0) {
                itemView.findViewById<TextView>(R.id.userLevelTextView).text = "Lv${item.vipLevel}"
                itemView.findViewById<TextView>(R.id.userLevelTextView).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.userLevelTextView).visibility = View.GONE
            }
            // Visibility is set in both branches for the same recycling reason. toMutableList
            // passes TagGroup a new copy, not the coupon's own list.
            if (item.userTags.isEmpty()) {
                itemView.findViewById<TagGroup>(R.id.tagTextView).visibility = View.GONE
            } else {
                itemView.findViewById<TagGroup>(R.id.tagTextView).visibility = View.VISIBLE
                itemView.findViewById<TagGroup>(R.id.tagTextView).setTagList(item.userTags.toMutableList())
            }
            // The handler is set on the confirm button, not on itemView. Rebinding replaces it, so
            // a press reports the coupon currently shown.
            itemView.findViewById<TextView>(R.id.confirmBtn).setOnClickListener {
                listener?.onClick(item)
            }
        }
    }

    fun setOnConfirmClickListener(listener: OnConfirmClickListener) {
        this.listener = listener
    }

    interface OnConfirmClickListener {
        fun onClick(item: CouponInfo)
    }
}
