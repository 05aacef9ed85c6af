/*
 * Shows table-type filter items as a single-choice list whose selection is kept as a position.
 * updateItems sets the list and its initial selection, and setSelectedPosition moves the selection
 * from code. A row click moves the selection and then reports the clicked item to onItemClick. A
 * move redraws only the old and new rows, and getSelectedItem returns the item at the current
 * position, or null.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dianping.horai.common.R

/**
 * 桌型筛选列表，选中项高亮。
 */
class TableTypeFilterAdapter(
    private val onItemClick: (TableTypeFilterItem) -> Unit
) : RecyclerView.Adapter<TableTypeFilterAdapter.ViewHolder>() {

    private var items: List<TableTypeFilterItem> = emptyList()
    /**
     * Set to -1 by updateItems only when the new list is empty, and getOrNull then turns it into a
     * null selected item.
     */
    private var selectedPosition: Int = -1

    /**
     * 更新列表数据。
     * @param newItems 桌型列表（定义见 TableTypeFilterItem）
     * @param defaultSelectTypeName 默认选中桌型 typeName，空字符串或未找到时默认选第一个
     */
    fun updateItems(newItems: List<TableTypeFilterItem>, defaultSelectTypeName: String) {
        items = newItems
        // Example: with items [small, large], the default "large" gives 1, while "huge" or an
        // empty string gives 0.
        selectedPosition = if (newItems.isNotEmpty()) 0 else -1
        if (defaultSelectTypeName.isNotEmpty()) {
            val idx = newItems.indexOfFirst { it.typeName == defaultSelectTypeName }
            selectedPosition = if (idx >= 0) idx else 0
        }
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        // Positions outside the list are ignored, leaving the current selection unchanged.
        if (position in items.indices) {
            val prev = selectedPosition
            selectedPosition = position
            notifyItemChanged(prev)
            notifyItemChanged(selectedPosition)
        }
    }

    fun getSelectedItem(): TableTypeFilterItem? =
        items.getOrNull(selectedPosition)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_table_type_filter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val isSelected = position == selectedPosition
        holder.bind(item, isSelected) { clicked ->
            val prev = selectedPosition
            selectedPosition = position
            notifyItemChanged(prev)
            notifyItemChanged(selectedPosition)
            onItemClick(clicked)
        }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(R.id.tableTypeText)

        fun bind(item: TableTypeFilterItem, isSelected: Boolean, onItemClick: (TableTypeFilterItem) -> Unit) {
            textView.text = item.displayName
            textView.isSelected = isSelected
            // Reassigned on every bind, so a recycled row always reports the item it currently
            // shows.
            itemView.setOnClickListener { onItemClick(item) }
        }
    }
}
