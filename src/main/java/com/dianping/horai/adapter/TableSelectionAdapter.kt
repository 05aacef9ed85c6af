/*
 * Binds a list of tables into TextView rows and tracks one selected table, matched by id rather
 * than by instance. updateTables replaces the list and redraws every row, while setSelectedTable
 * redraws only the rows of the old and new selection. A row click reports its table to the
 * caller's onTableClick, except for UNAVAILABLE tables, which get no listener. The adapter never
 * changes the selection on a click by itself, so the caller must call setSelectedTable to move the
 * highlight.
 */
package com.dianping.horai.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dianping.horai.common.R
import com.dianping.horai.model.Table
import com.dianping.horai.model.TableStatus

class TableSelectionAdapter(
    private val onTableClick: (Table) -> Unit
) : RecyclerView.Adapter<TableSelectionAdapter.TableViewHolder>() {

    /**
     * Replaced whole by updateTables, which leaves selectedTable untouched, so a selection whose
     * id is absent from the new list highlights no row.
     */
    private var tables: List<Table> = emptyList()
    private var selectedTable: Table? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_table, parent, false)
        return TableViewHolder(view)
    }

    override fun onBindViewHolder(holder: TableViewHolder, position: Int) {
        val table = tables[position]
        // Comparing ids means a fresh Table instance with the same id from a refreshed list still
        // shows as selected.
        val isSelected = selectedTable?.id == table.id
        holder.bind(table, isSelected, onTableClick)
    }

    override fun getItemCount(): Int = tables.size

    fun updateTables(newTables: List<Table>) {
        tables = newTables
        notifyDataSetChanged()
    }

    fun setSelectedTable(table: Table?) {
        val previousSelected = selectedTable
        selectedTable = table
        
        // 找到之前选中的桌台位置
        if (previousSelected != null) {
            // Looked up in the current list; if the old table is no longer present, indexOfFirst
            // returns -1 and there is no row to redraw.
            val previousIndex = tables.indexOfFirst { it.id == previousSelected.id }
            if (previousIndex != -1) {
                notifyItemChanged(previousIndex)
            }
        }
        
        // 找到新选中的桌台位置
        if (table != null) {
            val newIndex = tables.indexOfFirst { it.id == table.id }
            if (newIndex != -1) {
                notifyItemChanged(newIndex)
            }
        }
    }

    class TableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item layout's root must itself be a TextView, because itemView is cast to TextView
         * directly.
         */
        fun bind(table: Table, isSelected: Boolean, onTableClick: (Table) -> Unit) {
            (itemView as TextView).apply {
                // 显示桌台名字，如果没有名字则显示ID
                text = if (table.name.equals("null") || table.name.isNullOrEmpty()) table.id else table.name
                this.isSelected = isSelected
                
                // 根据桌台状态设置样式与交互
                when (table.status) {
                    TableStatus.AVAILABLE -> {
                        // 可用：正常样式，可点击（selector 含激活/选中变化）
                        alpha = 1.0f
                        setTextColor(ContextCompat.getColorStateList(context, R.color.selector_table_text))
                    }
                    TableStatus.UNAVAILABLE -> {
                        alpha = 0.6f
                        setTextColor(ContextCompat.getColor(context, R.color.text_disabled))
                    }
                    else -> {
                        alpha = 1.0f
                        setTextColor(ContextCompat.getColorStateList(context, R.color.selector_table_text))
                    }
                }
                
                // 设置点击监听器
                if (table.status == TableStatus.UNAVAILABLE) {
                    // Cleared explicitly because a recycled view may still hold the listener bound
                    // for an earlier available table.
                    setOnClickListener(null)
                } else {
                    setOnClickListener {
                        onTableClick(table)
                    }
                }
            }
        }
    }
}
