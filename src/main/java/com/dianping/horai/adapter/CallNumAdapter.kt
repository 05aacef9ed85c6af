/*
 * Lists table types as clickable rows showing a party-size range and a table label. The mode
 * passed to the constructor selects the horizontal or vertical row layout when holders are
 * created. Each click hands the row's TableTypeInfo to the listener.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.common.R

class CallNumAdapter(initData: MutableList<TableTypeInfo>, initMode: Int) : RecyclerView.Adapter<CallNumAdapter.CallNumViewHolder>() {
    companion object {
        /**
         * These are vars with private setters, so they act as fixed values 1 and 2 from outside.
         */
        var MODE_HORIZONTAL = 1
            private set
        var MODE_VERTICAL = 2
            private set
    }

    var listener: OnItemClickListener? = null
    val data: MutableList<TableTypeInfo> = arrayListOf()

    /**
     * This is read only in onCreateViewHolder. Changing it later affects only holders created
     * afterwards.
     */
    var mode = MODE_HORIZONTAL

    init {
        data.addAll(initData)
        mode = initMode
    }

    /**
     * Replaces the list contents without notifying the RecyclerView.
     */
    fun setData(data: MutableList<TableTypeInfo>) {
        this.data.clear()
        this.data.addAll(data)
    }

    override fun onBindViewHolder(holder: CallNumViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallNumViewHolder {
        if (mode == MODE_HORIZONTAL) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.callnum_adapter_horizontal_item, parent, false)
            return CallNumViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.callnum_adapter_vertical_item, parent, false)
            return CallNumViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    inner class CallNumViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(obj: TableTypeInfo) {
            // Renders as minPeople-maxPeople followed by 人, e.g. min 2 and max 4 give "2-4人".
            itemView.findViewById<TextView>(R.id.peopleNum).text = "${obj.minPeople}-${obj.maxPeople}人"
            // A null periodName is treated as empty, e.g. null with tableName "A" shows just "A".
            itemView.findViewById<TextView>(R.id.tableInfo).text = (obj.periodName ?: "") + obj.tableName
            itemView.setOnClickListener {
                // Passes the TableTypeInfo through the listener's Any-typed parameter, so
                // receivers must cast it.
                listener?.onClick(obj)
            }

        }
    }

    interface OnItemClickListener {
        fun onClick(data: Any)
    }
}
