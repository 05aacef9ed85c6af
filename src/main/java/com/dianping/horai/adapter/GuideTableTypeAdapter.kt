/*
 * A RecyclerView adapter that lists table types, each with a checkbox icon and a label made from
 * the name and people range. Items are stored as Any, and only TableTypeInfo items are drawn.
 * Tapping a row does not toggle anything itself. It calls the listener's onCheck with a callback,
 * and the icon changes only when the listener invokes that callback with the new status.
 */
package com.dianping.horai.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.common.R

class GuideTableTypeAdapter(initData: List<TableTypeInfo>, private val context: Context) : RecyclerView.Adapter<GuideTableTypeAdapter.TableTypeViewHolder>() {

    /**
     * Typed as Any, so an item that is not TableTypeInfo gets no binding at all.
     */
    private val data: MutableList<Any> = mutableListOf()

    var listener: OnItemClickListener? = null

    init {
        data.clear()
        data.addAll(initData)
    }

    fun getContext(): Context {
        return context
    }

    fun getData(): List<Any> {
        return data
    }

    override fun onBindViewHolder(holder: GuideTableTypeAdapter.TableTypeViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GuideTableTypeAdapter.TableTypeViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.guide_table_type_list_item, parent, false)
        return TableTypeViewHolder(view)
    }

    fun setItemClickListener(listener: GuideTableTypeAdapter.OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onCheck(action: String, data: TableTypeInfo, handler: (Int) -> Unit)
        fun onClick(action: String, data: Any)
    }

    inner class TableTypeViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        fun bindData(obj: Any) {
            if (obj is TableTypeInfo) {
                // The lambda captures obj, so the listener receives the entry bound to this row at
                // the time of the tap.
                itemView.setOnClickListener {
                    // the handler receives the new check status and updates the checkbox icon
                    listener?.onCheck("selectTable", obj) { i ->
                        itemView.findViewById<ImageView>(R.id.checkBox).setImageResource(if (i == 1) R.drawable.table_checkbox_checked else R.drawable.table_checkbox_unchecked)
                    }
                }
                // The starting icon comes from status: 1 shows checked, any other value shows
                // unchecked.
                itemView.findViewById<ImageView>(R.id.checkBox).setImageResource(if (obj.status == 1) R.drawable.table_checkbox_checked else R.drawable.table_checkbox_unchecked)
                // For example, name "A" with minPeople 2 and maxPeople 4 gives "A (2~4人)".
                itemView.findViewById<TextView>(R.id.tableTypeName).text = obj.tableName + " (" + obj.minPeople + "~" + obj.maxPeople + "人)"
            }

        }
    }
}
