/*
 * Shows a statistics table in a RecyclerView where row 0 is a fixed header row and each later row
 * is one data entry. A single list of type Any backs it: the header object is put first in init
 * and again in setData, and the data rows follow. getItemViewType picks the header layout only for
 * position 0, and the one view holder class fills the same five TextView ids by checking the
 * runtime type of the item it is given.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dianping.horai.R
import com.dianping.horai.base.model.StatisticsTableData

class StatisticsTableAdapter constructor(initData: MutableList<Any>) : RecyclerView.Adapter<StatisticsTableAdapter.StatisticsTableViewHolder>() {

    /**
     * Header at index 0, data rows after it; because the types are mixed, bindData branches on the
     * item's class.
     */
    private val items: MutableList<Any> = mutableListOf()
    /**
     * Column headings for the table, shown through the same five TextView ids that data rows use.
     */
    val title: StatisticsTableTitleData = StatisticsTableTitleData("桌型", "取号量", "就餐量", "就餐率", "平均等位")

    companion object {
        val TITLE_VIEW_TYPE = 0
        var TABLE_VIEW_TYPE = 1
            private set
    }

    init {
        items.add(title)
        items.addAll(initData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatisticsTableViewHolder {
        return if (viewType == TITLE_VIEW_TYPE) {
            StatisticsTableViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.statistics_title_item, parent, false))
        } else {
            StatisticsTableViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.statistics_line_item, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: StatisticsTableViewHolder, position: Int) {
        holder.bindData(items[position])
    }

    /**
     * Only position 0 is treated as the header; this holds only while the header stays first in
     * items.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TITLE_VIEW_TYPE
        }
        return TABLE_VIEW_TYPE
    }

    /**
     * Returns the live list with the header included, so a caller that edits it changes what is
     * shown and must notify the adapter itself.
     */
    fun getData(): MutableList<Any> {
        return this.items
    }

    /**
     * Rebuilds the list with the header first but calls no notify method, so the caller has to
     * trigger the refresh.
     */
    fun setData(data: MutableList<Any>) {
        this.items.clear()
        this.items.add(title)
        this.items.addAll(data)
    }

    inner class StatisticsTableViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindData(any: Any) {
            if (any is StatisticsTableData) {
                itemView.findViewById<TextView>(R.id.tableTypeName).text = any.tableTypeName
                itemView.findViewById<TextView>(R.id.totalCount).text = any.totalCount.toString()
                itemView.findViewById<TextView>(R.id.repastCount).text = any.repastCount.toString()
                // A zero repast count shows "-" for ratio and average wait; for example totalCount
                // 5 and repastCount 0 show "5", "0", "-", "-".
                if (any.repastCount == 0) {
                    itemView.findViewById<TextView>(R.id.repastRatio).text = "-"
                    itemView.findViewById<TextView>(R.id.avgWaitTime).text = "-"
                } else {
                    itemView.findViewById<TextView>(R.id.repastRatio).text = "${any.repastRatio}%"
                    itemView.findViewById<TextView>(R.id.avgWaitTime).text = "${any.avgWaitTime}分钟"
                }
            } else if (any is StatisticsTableTitleData) {
                itemView.findViewById<TextView>(R.id.tableTypeName).text = any.tableTypeName
                itemView.findViewById<TextView>(R.id.totalCount).text = any.totalCount
                itemView.findViewById<TextView>(R.id.repastCount).text = any.repastCount
                itemView.findViewById<TextView>(R.id.repastRatio).text = any.repastRatio
                itemView.findViewById<TextView>(R.id.avgWaitTime).text = any.avgWaitTime
            }
        }
    }

    data class StatisticsTableTitleData(
            val tableTypeName: String,
            val totalCount: String,
            val repastCount: String,
            val repastRatio: String,
            val avgWaitTime: String
    )

}
