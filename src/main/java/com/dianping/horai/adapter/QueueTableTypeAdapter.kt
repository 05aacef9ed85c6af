/*
 * Shows queue table types as RecyclerView rows, each with a name, a people range and a waiting
 * count, and puts a divider under every row except the last. The constructor copies the given list
 * into the adapter's own list. updateData replaces that list's contents but does not notify
 * RecyclerView, so the caller must trigger a refresh. A tap on a row's hotspot hands that row's
 * QueueTableInfo to the listener.
 */
package com.dianping.horai.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.dianping.horai.base.model.QueueTableInfo
import com.dianping.horai.common.R

class QueueTableTypeAdapter(initData: List<QueueTableInfo>, val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter's own copy of the rows, so later changes to the caller's list do not affect it.
     */
    val data: MutableList<QueueTableInfo> = mutableListOf()
    var listener: OnItemClickListener? = null

    init {
        data.clear()
        data.addAll(initData)
    }

    fun updateData(initData: List<QueueTableInfo>) {
        data.clear()
        data.addAll(initData)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TableTypeViewHolder) {
            // This is true for every row except the last. For example, with three rows, positions
            // 0 and 1 get a divider and position 2 does not, because 3 is greater than 2.
            if (position + 1 <= data.size - 1) {
                holder.bindData(data.get(position), false)
            } else {
                holder.bindData(data.get(position), true)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_queue_table_type_list_view, parent, false)
        return TableTypeViewHolder(view)
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    inner class TableTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(obj: QueueTableInfo, showDividerLine: Boolean) {
            // The click handler is set again on every bind because holders are recycled. It
            // captures this row's obj and reads listener only when tapped, so a listener set later
            // still gets the call.
            itemView.findViewById<RelativeLayout>(R.id.tableTypeHotspot).setOnClickListener {
                listener?.onClick(obj)
            }
            val tableTypeName = itemView.findViewById<TextView>(R.id.tableTypeName)
            // For example, a table named A with minPeople 1 and maxPeople 4 shows as "A (1~4人)".
            tableTypeName.text = obj.tableName + " (" + obj.minPeople + "~" + obj.maxPeople + "人)"
            val waitCountView = itemView.findViewById<TextView>(R.id.waitCount)
            waitCountView.text = "当前" + obj.waitCount + "桌等位"
            val divideLine = itemView.findViewById<View>(R.id.divideLine)
            divideLine.visibility = if (showDividerLine) View.VISIBLE else View.GONE
        }
    }

    interface OnItemClickListener {
        fun onClick(data: QueueTableInfo)
    }
}
