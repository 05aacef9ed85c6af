/*
 * Lists remark strings and, after them, an "add" footer row whenever there are fewer than five
 * remarks. The footer is a marker string kept in the same list as the remarks. getItemViewType
 * compares each item with that marker to choose the footer or item layout. setData rebuilds the
 * list the same way the constructor does and then redraws. Taps on a remark's delete or edit view,
 * and on the footer, go to the listener.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dianping.horai.common.R

class RemarkListAdapter(initData: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Typed Any because it holds both the remark strings and the footer marker.
     */
    val data: MutableList<Any> = mutableListOf()
    var listener: OnItemClickListener? = null

    init {
        if (!initData.isNullOrEmpty()) {
            data.addAll(initData)
        }
        // For example, three remarks give four rows, the last being the footer. Five remarks give
        // five rows and no footer.
        if (initData.size < 5) {
            data.add("add")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any item equal to the marker string gets the footer type; every other item is a normal
        // remark.
        return if (data.get(position).equals("add")) TYPE_FOOTER else TYPE_ITEM
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The viewType here is the value getItemViewType returned for the position being created.
        var holder: RecyclerView.ViewHolder? = null
        if (viewType == TYPE_FOOTER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_add_remark_layout, parent, false)
            holder = FooterViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_remark_list_layout, parent, false)
            holder = RemarkViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FooterViewHolder) {
            holder.bindData()
        } else if (holder is RemarkViewHolder) {
            // The item is passed as Any; RemarkViewHolder binds only String items.
            holder.bindData(data.get(position))
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setData(data: List<String>) {
        this.data.clear()
        if (!data.isNullOrEmpty()) {
            this.data.addAll(data)
        }
        // The same limit as in init: the footer row is offered only while there are fewer than
        // five remarks.
        if (data.size < 5) {
            this.data.add("add")
        }
        // Unlike updating through the constructor, this redraws every row.
        notifyDataSetChanged()
    }

    inner class RemarkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(data: Any) {
            if (data is String) {
                val contentView = itemView.findViewById<TextView>(R.id.contentTextView)
                contentView.text = data
                itemView.findViewById<TextView>(R.id.deleteView).setOnClickListener {
                    // The delete and edit callbacks receive the remark text itself, not its
                    // position in the list.
                    listener?.onDeleteClick(data)
                }
                itemView.findViewById<TextView>(R.id.editView).setOnClickListener {
                    listener?.onEditClick(data)
                }
            }
        }
    }

    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData() {
            itemView.setOnClickListener {
                listener?.onAddClick()
            }
        }
    }

    interface OnItemClickListener {
        fun onAddClick()
        fun onDeleteClick(content: String)
        fun onEditClick(content: String)
    }

    /**
     * View type ids; getItemViewType returns only TYPE_ITEM or TYPE_FOOTER.
     */
    companion object {
        const val TYPE_ITEM = 1
        const val TYPE_TITLE = 2
        const val TYPE_FOOTER = 3
    }
}
