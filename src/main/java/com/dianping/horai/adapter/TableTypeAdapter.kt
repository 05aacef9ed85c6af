/*
 * Feeds a RecyclerView with table-type entries and forwards user actions to an
 * OnItemClickListener. The backing list holds TableTypeInfo objects followed by one Int footer
 * marker, which init and setData append. getItemViewType returns the marker's own value for the
 * footer and picks a row layout for every other entry from the adapter-level itemType.
 * onCreateViewHolder maps each view type to a holder, and onBindViewHolder hands the entry to that
 * holder's bindData. showOperate is read when a row is bound, while listener is read only when a
 * click happens, so the listener may be set after binding.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.common.R
import kotlinx.android.synthetic.main.table_type_list_body_item.view.*
import kotlinx.android.synthetic.main.table_type_list_custom_body_item.view.*
import kotlinx.android.synthetic.main.view_add_custom_voice_layout.view.*

class TableTypeAdapter(initData: MutableList<TableTypeInfo>, private var itemType: Int = 0, private var showOperate: Boolean = true) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Holds TableTypeInfo entries followed by one Int footer marker, either TYPE_FOOTER_ADD or
    // TYPE_FOOTER_TIP; getItemCount reports its full size, footer included.
    val data = mutableListOf<Any>()
    var listener: OnItemClickListener? = null

    init {
        this.data.clear()
        this.data.addAll(initData)
        // The size check runs before the footer is added, so 49 entries still get the add footer
        // while 50 or more get the tip footer; the add footer also needs TYPE_BODY mode and
        // showOperate.
        if (itemType == TYPE_BODY && data.size < 50 && showOperate) {
            this.data.add(TYPE_FOOTER_ADD)
        } else {
            this.data.add(TYPE_FOOTER_TIP)
        }
    }

    companion object {
        const val TYPE_BODY = 1
        const val TYPE_FOOTER_TIP = 2
        const val TYPE_FOOTER_ADD = 3
        const val TYPE_CUSTOM_BODY = 4
    }

    // Int entries are footer markers and return their own value; in TYPE_BODY mode data rows use
    // TYPE_CUSTOM_BODY, and in any other mode they use TYPE_BODY.
    override fun getItemViewType(position: Int): Int {
        return if (data[position] is Int)
            data[position] as Int
        else
            if (itemType == TYPE_BODY)
                TYPE_CUSTOM_BODY
            else TYPE_BODY
    }

    // FooterViewHolder has no bindData, so tip rows match none of these branches and keep their
    // inflated layout as it is.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TableTypeViewHolder) {
            // showDividerLine is true unless the following entry is a String; the bounds check
            // keeps the last position from reading past the list.
            val hasNext = position + 1 <= data.size - 1 && data[position + 1] is String
            holder.bindData(data[position], !hasNext)
        } else if (holder is CustomTableTypeViewHolder) {
            val hasNext = position + 1 <= data.size - 1 && data[position + 1] is String
            holder.bindData(data[position], !hasNext)
        } else if (holder is FooterAddViewHolder) {
            holder.bindData(data[position])
        }
    }

    // Rebuilds the list with the same footer rule as init but with the new type; it does not
    // notify the RecyclerView, so the caller must trigger a refresh afterwards.
    fun setData(type: Int, newData: MutableList<TableTypeInfo>) {
        itemType = type
        this.data.clear()
        this.data.addAll(newData)
        if (itemType == TYPE_BODY && data.size < 50 && showOperate) {
            this.data.add(TYPE_FOOTER_ADD)
        } else {
            this.data.add(TYPE_FOOTER_TIP)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_FOOTER_ADD -> {
                holder = FooterAddViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_add_custom_voice_layout, parent, false))
            }
            TYPE_FOOTER_TIP -> {
                holder = FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.table_type_list_footer_item, parent, false))
            }
            TYPE_CUSTOM_BODY -> {
                holder = CustomTableTypeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.table_type_list_custom_body_item, parent, false))
            }
            else -> {
                holder = TableTypeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.table_type_list_body_item, parent, false))
            }
        }
        return holder
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    // onClick receives "editTable", "deleteTable", "previewTable" or "addTable" with the bound
    // entry; onCheck passes a handler that the listener calls with the new status, where 1 shows
    // the checked image.
    interface OnItemClickListener {
        fun onClick(action: String, data: Any)
        fun onCheck(action: String, data: TableTypeInfo, handler: (status: Int) -> Unit)
    }

    inner class TableTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(obj: Any, showDividerLine: Boolean) {
            if (obj is TableTypeInfo) {
                if (showOperate) {
                    // The click does not change the image itself; it waits for the listener to
                    // call the handler, so a listener that never calls back leaves the checkbox
                    // unchanged.
                    itemView.checkBox.setOnClickListener {
                        listener?.onCheck("selectTable", obj) {status ->
                            itemView.checkBox.setImageResource(if (status == 1) R.drawable.table_checkbox_checked else R.drawable.table_checkbox_unchecked)
                        }
                    }
                    itemView.checkBox.setImageResource(if (obj.status == 1) R.drawable.table_checkbox_checked else R.drawable.table_checkbox_unchecked)
                    itemView.checkBox.visibility = View.VISIBLE
                } else {
                    itemView.checkBox.visibility = View.GONE
                }
                itemView.editTableTypeHotspot.setOnClickListener {
                    listener?.onClick("editTable", obj)
                }
                // Shows the name with the people range, e.g. name "A", minPeople 2 and maxPeople 4
                // give "A (2~4人)".
                itemView.tableTypeName.text = "${obj.tableName} (${obj.minPeople}~${obj.maxPeople}人)"
                // An empty flag shows a fixed placeholder text instead of a blank label.
                if (obj.flag == "") {
                    itemView.alphabet.text = "无"
                } else {
                    itemView.alphabet.text = obj.flag
                }
                itemView.divideLine.visibility = if (showDividerLine) View.VISIBLE else View.GONE
            }
        }
    }

    inner class CustomTableTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(obj: Any, showDividerLine: Boolean) {
            if (obj is TableTypeInfo) {
                // With showOperate the row offers edit and delete; without it only the preview
                // button is visible, so listeners receive "previewTable" instead.
                if (showOperate) {
                    itemView.operateLayout.visibility = View.VISIBLE
                    itemView.previewView.visibility = View.GONE
                    itemView.editView.setOnClickListener {
                        listener?.onClick("editTable", obj)
                    }
                    itemView.deleteView.setOnClickListener {
                        listener?.onClick("deleteTable", obj)
                    }
                } else {
                    itemView.operateLayout.visibility = View.GONE
                    itemView.previewView.visibility = View.VISIBLE
                    itemView.previewView.setOnClickListener {
                        listener?.onClick("previewTable", obj)
                    }
                }
                itemView.tableTypeName1.text = "${obj.tableName} (${obj.minPeople}~${obj.maxPeople}人)"
                if (obj.flag == "") {
                    itemView.alphabet1.text = "无"
                } else {
                    itemView.alphabet1.text = obj.flag
                }
                itemView.alphabetLabel2.text = "适用时间：${obj.periodName}"
                itemView.divideLine1.visibility = if (showDividerLine) View.VISIBLE else View.GONE
            }
        }
    }

    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    // Bound with the TYPE_FOOTER_ADD marker itself, so the "addTable" click carries that Int as
    // its data rather than a TableTypeInfo.
    inner class FooterAddViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(obj: Any) {
            itemView.addVoiceBtn.text = "+ 新增活动桌型"
            itemView.addVoiceBtn.setOnClickListener {
                listener?.onClick("addTable", obj)
            }
        }
    }

}
