/*
 * Shows a fixed list of weekday labels in a RecyclerView and keeps the selected ones in a mutable
 * list shared with the caller. A tap does not change the selection. Each row passes its label to
 * the registered OnItemClick. The selection changes only through selectItem, which toggles the
 * label and redraws every row, so each row reads selectedData again to pick its colours.
 */
package com.dianping.horai.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dianping.horai.common.R

/**
 * Labels are matched to data by string equality. A label in selectedData that has no match in data
 * is kept but never shown as selected.
 */
class WeekdaySelectAdapter(var selectedData: MutableList<String> = mutableListOf(), val data: List<String>) :
    RecyclerView.Adapter<WeekdaySelectAdapter.WeekdayViewHolder>() {

    private var onItemClick: OnItemClick? = null

    fun setOnItemClick(l: OnItemClick) {
        this.onItemClick = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekdayViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_weekday_info_layout, parent, false)
        return WeekdayViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Toggles by value. With selectedData [Mon], selecting Tue gives [Mon, Tue], and then
     * selecting Mon gives [Tue]. remove drops only the first equal entry, so each duplicate needs
     * its own call.
     */
    fun selectItem(item: String) {
        val index = selectedData.indexOf(item)
        if (index >= 0) {
            selectedData.remove(item)
        } else {
            selectedData.add(item)
        }
        // Every row is refreshed because the position of the changed label is never looked up.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: WeekdayViewHolder, position: Int) {
        viewHolder.bindData(data[position])
    }

    inner class WeekdayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(data: String) {
            itemView.findViewById<TextView>(R.id.tableNameView).text = data
            // Both branches set text and background colours because a recycled view still carries
            // the colours of its previous row.
            val index = selectedData.indexOf(data)
            if (index >= 0) {
                itemView.findViewById<TextView>(R.id.tableNameView).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        android.R.color.white
                    )
                )
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.theme_color))
            } else {
                itemView.findViewById<TextView>(R.id.tableNameView).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.deep_gray
                    )
                )
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.stroke_gray))
            }

            // onItemClick is read at tap time, so a listener registered after binding still gets
            // the tap. With none registered, the tap is ignored.
            itemView.setOnClickListener {
                onItemClick?.onClick(data)
            }
        }
    }

    interface OnItemClick {
        fun onClick(data: String)
    }
}
