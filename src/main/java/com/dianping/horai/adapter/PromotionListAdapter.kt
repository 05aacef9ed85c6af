/*
 * Shows promotions in a RecyclerView, one row per PromotionInfo, held in an internal list that
 * refreshData replaces in full. onCreateViewHolder inflates the row layout, and onBindViewHolder
 * passes the item at that position to PromotionViewHolder.bindView. bindView fills the text
 * fields, picks the action buttons from showOperate, and colors the row by its status. Button taps
 * go through the shared listener field, which is read at tap time, so a listener set after binding
 * still receives them. Every row shares the two date formatters.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dianping.horai.base.mapimodel.OQWCouponDetail
import com.dianping.horai.base.model.PromotionInfo
import com.dianping.horai.base.utils.currentTimeMillis
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.common.R
import java.text.SimpleDateFormat

/**
 * showOperate is fixed for the adapter's lifetime: rows offer edit and delete when it is true, or
 * only view when it is false. The elements of data are copied, so later changes to the caller's
 * list stay hidden until refreshData is called.
 */
class PromotionListAdapter(data: List<PromotionInfo>,
                           val showOperate: Boolean) : RecyclerView.Adapter<PromotionListAdapter.PromotionViewHolder>() {
    private val couponData = mutableListOf<PromotionInfo>()

    init {
        couponData.addAll(data)
    }

    /**
     * Taps that happen while this is null do nothing, because each click handler calls it with ?.
     */
    var listener: OnItemClickListener? = null

    fun setItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onEditClick(item: PromotionInfo)
        fun onDeleteClick(item: PromotionInfo)
        fun onViewClick(item: PromotionInfo)
    }

    override fun onBindViewHolder(holder: PromotionViewHolder, position: Int) {
        holder.bindView(couponData[position])
    }

    override fun getItemCount(): Int {
        return couponData.size
    }

    /**
     * Clears before adding, then asks every visible row to rebind, since notifyDataSetChanged
     * reports no specific positions.
     */
    fun refreshData(data: List<PromotionInfo>) {
        couponData.clear()
        couponData.addAll(data)
        notifyDataSetChanged()
    }

    inner class PromotionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindView(item: PromotionInfo) {
            val nameTv = itemView.findViewById<TextView>(R.id.nameTextView)
            nameTv.text = item.name
            // For type 2, couponDetail is parsed as JSON. A null result or an empty couponShowName
            // falls back to the generic discount sentence. Every other type appends item.content,
            // and condition is inserted as a count of minutes.
            val content = if (item.type == 2) {
                val couponDetail = myGson().fromJson(item.couponDetail, OQWCouponDetail::class.java)
                if (couponDetail != null && !TextUtils.isEmpty(couponDetail.couponShowName)) {
                    "等位超过${item.condition}分钟，赠${couponDetail.couponShowName}一张"
                } else {
                    "等位超过${item.condition}分钟，享优惠"
                }
            } else {
                "等位超过${item.condition}分钟，${item.content}"
            }
            val contentTv = itemView.findViewById<TextView>(R.id.couponContentTextView)
            contentTv.text = content
            val shopNameTv = itemView.findViewById<TextView>(R.id.shopNameTextView)
            shopNameTv.text = item.shopName
            val dateTv = itemView.findViewById<TextView>(R.id.couponDateTextView)
            // The begin and end values are formatted as days only, while addTime below also shows
            // hours and minutes.
            dateTv.text = "${sdf.format(item.beginTime)}至${sdf.format(item.endTime)}"
            val addTimeTv = itemView.findViewById<TextView>(R.id.addTimeTextView)
            addTimeTv.text = sdfEnd.format(item.addTime)

            // Visibility and click handlers are set again on every bind because holders are
            // recycled. Each handler captures the item bound now, so a reused row reports the
            // promotion it currently shows.
            if (showOperate) {
                itemView.findViewById<TextView>(R.id.delBtn).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.editBtn).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.viewBtn).visibility = View.GONE

                itemView.findViewById<TextView>(R.id.delBtn).setOnClickListener {
                    listener?.onDeleteClick(item)
                }

                itemView.findViewById<TextView>(R.id.editBtn).setOnClickListener {
                    listener?.onEditClick(item)
                }
            } else {
                itemView.findViewById<TextView>(R.id.delBtn).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.editBtn).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.viewBtn).visibility = View.VISIBLE

                itemView.findViewById<TextView>(R.id.viewBtn).setOnClickListener {
                    listener?.onViewClick(item)
                }
            }

            // Branch order matters: valid == 0 is checked first, so an invalid promotion shows
            // that label even inside its date range. Example: valid 1, beginTime 1000, endTime
            // 2000. At time 1500 neither comparison holds, so the row gets the green in-progress
            // label. At exactly 2000 the row is still in progress, since the check is strictly
            // greater. Each branch sets the background and colors, because a recycled row keeps
            // the previous row's colors.
            if (item.valid == 0) {
                itemView.findViewById<TextView>(R.id.nameTextView).setTextColor(itemView.context.resources.getColor(R.color.light_gray))
                itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.activity_bg))
                val statusTv = itemView.findViewById<TextView>(R.id.statusTextView)
                statusTv.text = "已失效"
                itemView.findViewById<TextView>(R.id.statusTextView).setTextColor(itemView.context.resources.getColor(R.color.light_gray))
            } else if (currentTimeMillis() < item.beginTime) {
                itemView.findViewById<TextView>(R.id.nameTextView).setTextColor(itemView.context.resources.getColor(R.color.deep_gray))
                itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.white))
                val statusTv = itemView.findViewById<TextView>(R.id.statusTextView)
                statusTv.text = "未开始"
                itemView.findViewById<TextView>(R.id.statusTextView).setTextColor(itemView.context.resources.getColor(R.color.light_gray))
            } else if (currentTimeMillis() > item.endTime) {
                itemView.findViewById<TextView>(R.id.nameTextView).setTextColor(itemView.context.resources.getColor(R.color.light_gray))
                itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.activity_bg))
                val statusTv = itemView.findViewById<TextView>(R.id.statusTextView)
                statusTv.text = "已结束"
                itemView.findViewById<TextView>(R.id.statusTextView).setTextColor(itemView.context.resources.getColor(R.color.light_gray))
            } else {
                itemView.findViewById<TextView>(R.id.nameTextView).setTextColor(itemView.context.resources.getColor(R.color.deep_gray))
                itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.white))
                val statusTv = itemView.findViewById<TextView>(R.id.statusTextView)
                statusTv.text = "进行中"
                itemView.findViewById<TextView>(R.id.statusTextView).setTextColor(itemView.context.resources.getColor(R.color.text_green))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromotionViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_promotion_list_view, parent, false)
        return PromotionViewHolder(view)
    }

    /**
     * Both formatters are built during construction, before any bind runs. They use the device's
     * default locale and time zone.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    val sdfEnd = SimpleDateFormat("yyyy-MM-dd HH:mm")
}
