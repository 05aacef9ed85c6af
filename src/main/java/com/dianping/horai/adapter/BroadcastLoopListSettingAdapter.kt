/*
 * Shows a list of broadcast entries whose loop flag can be toggled, followed by one select-all
 * footer row. The data list mixes BroadcastInfo items with a trailing "all" string marker, which
 * getItemViewType maps to the footer type and onCreateViewHolder uses to pick the footer layout.
 * The allSelected flag is derived from the items whenever data is loaded and is only read by the
 * footer. Clicks are forwarded to the OnItemClickListener, which decides what changes. The adapter
 * does not update looping state or allSelected in response.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dianping.horai.base.model.BroadcastInfo
import com.dianping.horai.common.R

class BroadcastLoopListSettingAdapter(initData: MutableList<BroadcastInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TYPE_ITEM = 1
        const val TYPE_FOOTER = 2
    }

    var listener: OnItemClickListener? = null

    /**
     * Holds BroadcastInfo rows plus, when any exist, one "all" marker as the last element, so item
     * count is entries plus one.
     */
    val data: MutableList<Any> = arrayListOf()

    /**
     * True only when every loaded entry is looping, e.g. 3 entries with 2 looping gives false. An
     * empty list leaves the previous value untouched.
     */
    var allSelected = false

    init {
        data.addAll(initData)
        if (!initData.isEmpty()) {
            // "all" marks the trailing select-all footer row
            data.add("all")
            var i = 0
            for (j in initData) {
                if (j.isLooping) {
                    i++
                }
            }
            allSelected = i == initData.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FooterViewHolder) {
            holder.bindData()
        } else if (holder is VoiceViewHolder) {
            // The last position holds the footer whenever entries exist, so entry rows normally
            // receive true here.
            if (position >= data.size - 1)
                holder.bindData(data[position], false)
            else
                holder.bindData(data[position], true)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType != TYPE_FOOTER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_broadcast_loop_edit_layout, parent, false)
            VoiceViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_broadcast_loop_select_all, parent, false)
            FooterViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        if (data[position] == "all")
            // This evaluates to TYPE_FOOTER, which onCreateViewHolder checks to inflate the
            // select-all layout.
            return TYPE_ITEM + 1
        return TYPE_ITEM
    }

    /**
     * Rebuilds the list and allSelected the same way init does. It does not call any notify
     * method, so callers must refresh the RecyclerView themselves.
     */
    fun setData(data: MutableList<BroadcastInfo>) {
        this.data.clear()
        this.data.addAll(data)
        if (!data.isEmpty()) {
            this.data.add("all")
            var i = 0
            for (j in data) {
                if (j.isLooping) {
                    i++
                }
            }
            allSelected = i == data.size
        }
    }

    /**
     * Removes only the list element at that position. It does not recount allSelected or notify
     * the RecyclerView, and it could remove the footer marker.
     */
    fun removeAt(index: Int) {
        data.removeAt(index)
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData() {
            itemView.findViewById<ImageView>(R.id.selectAll).isSelected = allSelected
            itemView.findViewById<ImageView>(R.id.selectAll).setImageResource(if (allSelected) R.drawable.table_checkbox_checked else R.drawable.table_checkbox_unchecked)
            itemView.findViewById<ImageView>(R.id.selectAll).setOnClickListener {
                // Reports the current flag rather than its inverse, so the listener must compute
                // the new state and reload the data.
                listener?.onSelectAll(allSelected)
            }
            itemView.setOnClickListener {
                listener?.onSelectAll(allSelected)
            }
        }
    }

    inner class VoiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(obj: Any, showDivide: Boolean) {
            if (obj is BroadcastInfo) {
                itemView.findViewById<TextView>(R.id.titleTextView).text = obj.title
                // Type 1 shows the text icon, and any other type shows the voice icon.
                if (obj.type == 1) {
                    itemView.findViewById<ImageView>(R.id.playTypeView).setImageResource(R.drawable.icon_text)
                } else {
                    itemView.findViewById<ImageView>(R.id.playTypeView).setImageResource(R.drawable.icon_voice)
                }
                itemView.findViewById<ImageView>(R.id.select).setImageResource(if (obj.isLooping) R.drawable.table_checkbox_checked else R.drawable.table_checkbox_unchecked)
                itemView.setOnClickListener {
                    listener?.onSelect(obj)
                }
                itemView.findViewById<ImageView>(R.id.select).setOnClickListener { listener?.onSelect(obj) }
                itemView.findViewById<TextView>(R.id.playBtn).text = "试听"
                itemView.findViewById<TextView>(R.id.playBtn).setTextColor(itemView.context.resources.getColor(R.color.theme_color))
                itemView.findViewById<TextView>(R.id.playBtn).setOnClickListener {
                    listener?.onPlay(obj)
                }
            }
        }
    }

    interface OnItemClickListener {
        fun onSelectAll(checked: Boolean)
        fun onSelect(broadcastInfo: BroadcastInfo)
        fun onPlay(broadcastInfo: BroadcastInfo)
    }
}
