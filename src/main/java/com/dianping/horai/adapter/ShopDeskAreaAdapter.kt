/*
 * Lists desk areas. The area whose areaId equals currentAreaId is drawn with white text on the
 * theme color; every other area gets deep gray text on white. The data list is used as given.
 * currentAreaId can be changed, but rows take the new highlight only when they are bound again,
 * such as after a notify call. A tap passes the row's AreaInfo to the registered OnItemClick.
 */
package com.dianping.horai.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dianping.horai.common.R
import com.dianping.horai.desk.DeskDataService

/**
 * currentAreaId is read at bind time to choose which row is highlighted.
 */
class ShopDeskAreaAdapter(var currentAreaId: String, val data: List<DeskDataService.AreaInfo>)
    : RecyclerView.Adapter<ShopDeskAreaAdapter.DeskAreaViewHolder>() {

    private var onItemClick: OnItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeskAreaViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_desk_area_layout, parent, false)
        return DeskAreaViewHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(viewHolder: DeskAreaViewHolder, position: Int) {
        viewHolder.bindData(data[position])
    }

    fun setOnItemClick(listener: OnItemClick) {
        onItemClick = listener
    }

    inner class DeskAreaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(data: DeskDataService.AreaInfo) {
            itemView.findViewById<TextView>(R.id.areaNameView).text = data.areaName
            // Both branches set the text color and the background because holders are recycled.
            // Otherwise a reused row could keep a previous row's highlight.
            if (data.areaId == currentAreaId) {
                itemView.findViewById<TextView>(R.id.areaNameView).setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.theme_color))
            } else {
                itemView.findViewById<TextView>(R.id.areaNameView).setTextColor(ContextCompat.getColor(itemView.context, R.color.text_deep_gray))
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
            }
            // The listener is read only when tapped, so setting it after binding still works.
            itemView.setOnClickListener {
                onItemClick?.onClick(data)
            }
        }
    }

    interface OnItemClick {
        fun onClick(data: DeskDataService.AreaInfo)
    }
}
