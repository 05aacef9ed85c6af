/*
 * Lists shop tables in a RecyclerView and lets the user tie each table to the table type currently
 * being edited for one period. Each row is judged in bindData. A seat count outside min..max
 * disables its checkbox. Otherwise DeskDataService reports which type already holds the table, and
 * the row shows as unchecked, checked, or disabled with the holding type's name. Taps reach the
 * OnItemClick listener only once it has been set through setOnItemClick.
 */
package com.dianping.horai.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.mapimodel.OQWShopTableInfo
import com.dianping.horai.common.R
import com.dianping.horai.desk.DeskDataService
import kotlinx.android.synthetic.main.item_desk_info_layout.view.*

class ShopDeskInfoAdapter(
        var currentTableType: Int,
        val data: MutableList<OQWShopTableInfo>,
        var min: Int,
        var max: Int,
        var periodId: Int) : RecyclerView.Adapter<ShopDeskInfoAdapter.DeskInfoViewHolder>() {

    private var onItemClick: OnItemClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeskInfoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_desk_info_layout, parent, false)
        return DeskInfoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    // Only stores the new type, and rows compare against it when they are next bound, so callers
    // must refresh the list to see the change.
    fun setTableType(tableType: Int) {
        currentTableType = tableType
    }

    // Replaces the contents of the list passed to the constructor in place, then redraws every
    // row.
    fun setData(list: List<OQWShopTableInfo>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DeskInfoViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    fun setOnItemClick(l: OnItemClick) {
        onItemClick = l
    }

    interface OnItemClick {
        fun onClick(state: Boolean, data: OQWShopTableInfo)
    }

    inner class DeskInfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindData(data: OQWShopTableInfo) {
            itemView.tableNameView.text = data.tableName
            // The color is reset to normal on every bind because a recycled row may still carry
            // the faded color of a disabled table.
            itemView.tableNameView.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_deep_gray))
            itemView.seatNumView.text = "${data.seats}人"
            // The bounds are inclusive. With min 2 and max 4, a 4-seat table passes, while a
            // 6-seat table fails on max < seats.
            if (min > data.seats || max < data.seats) {
                itemView.checkBox.setDisEnabled()
                itemView.tableStatusView.visibility = View.VISIBLE
                itemView.tableStatusView.text = "座位数不匹配"
                itemView.tableNameView.setTextColor(ContextCompat.getColor(itemView.context, R.color.deeply_light_color))
            } else {
                val status = DeskDataService.instance.getTableStatus(data.tableId, currentTableType, periodId)
                // -1 means no type holds the table, and the current type means it is already
                // chosen here. Any other value is the type that holds it.
                when (status) {
                    -1 -> {
                        itemView.checkBox.setCheck(false)
                        itemView.tableStatusView.visibility = View.GONE
                    }
                    currentTableType -> {
                        itemView.checkBox.setCheck(true)
                        itemView.tableStatusView.visibility = View.GONE
                    }
                    else -> {
                        // table already linked to another table type
                        itemView.checkBox.setDisEnabled()
                        val tableTypeInfo = TableDataService.getInstance().getTableByType(status)
                        if (tableTypeInfo != null) {
                            itemView.tableStatusView.visibility = View.VISIBLE
                            itemView.tableStatusView.text = "已关联${tableTypeInfo.tableName}"
                            itemView.tableNameView.setTextColor(ContextCompat.getColor(itemView.context, R.color.deeply_light_color))
                        }
                    }
                }
            }
            // The listener is set on each bind so the click carries this row's table. It fires
            // only when checkBox.check() returns true, and it gets the state read after that call.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (itemView.checkBox.check()) {
                        onItemClick?.onClick(itemView.checkBox.state, data)
                    }
                }
            })
        }
    }
}
