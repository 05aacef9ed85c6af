/*
 * Shows a shop list in a RecyclerView, with a footer row after the shops, and marks one chosen
 * shop. The data list mixes shop objects with String markers. getItemViewType maps those markers
 * to header or footer types, onCreateViewHolder picks a normal or big-screen layout for each type,
 * and only shop rows are bound. A tap on a shop row hands its current position and shop to the
 * listener.
 */
package com.dianping.horai.adapter

import android.content.Context
import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.horai.R
import com.dianping.horai.base.mapimodel.OQWShopOpen
import com.dianping.horai.base.utils.isBigScreen
import kotlinx.android.synthetic.main.shop_list_body_item.view.*

class ShopListAdapter(initData: Array<Parcelable>, context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Shop entries must be OQWShopOpen, since onBindViewHolder casts every item bound to a shop
    // row to that type.
    val data: MutableList<Any> = ArrayList()
    var listener: OnItemClickListener? = null
    // Compared with each row's layout position. -1 matches no row, and a new value shows only
    // after the rows are rebound.
    var selectedIndex = -1

    init {
        data.clear()
        data.addAll(initData)
        // Appended after the shops so the footer follows the last shop.
        data.add("footer")
    }
    fun setItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ShopViewHolder) {
            // the last shop before the footer has no divider
            if ((position + 1) <= data.size - 1 && data[position+1] is String) {
                holder.bindData(data[position] as OQWShopOpen, false)
            } else {
                holder.bindData(data[position] as OQWShopOpen,true)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Matches by string equality, so any item equal to neither marker becomes a shop row.
        val obj = data[position]
        return when (obj) {
            "header" -> TYPE_HEADER
            "footer" -> TYPE_FOOTER
            else -> TYPE_BODY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).
                        inflate(if(isBigScreen()) R.layout.shop_list_header_item_hd else R.layout.shop_list_header_item,parent,false)
                holder = HeaderViewHolder(view)
            }
            TYPE_BODY -> {
                val view = LayoutInflater.from(parent.context).
                        inflate(if(isBigScreen()) R.layout.shop_list_body_item_hd else R.layout.shop_list_body_item,parent,false)
                holder = ShopViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).
                        inflate(if(isBigScreen()) R.layout.shop_list_footer_item_hd else R.layout.shop_list_footer_item,parent,false)
                holder = FooterViewHolder(view)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class ShopViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindData(obj: OQWShopOpen, show: Boolean) {
            itemView.shopName.text = obj.shopName
            itemView.openTag.visibility = if (obj.open) View.VISIBLE else View.GONE
            // Set on every bind so a recycled row does not keep the icon from another position.
            itemView.selectedIcon.visibility = if (this.layoutPosition == selectedIndex) View.VISIBLE else View.INVISIBLE
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Reads layoutPosition when clicked, not when bound, so the reported index
                    // follows any later moves of the row.
                    listener?.onClick(view, this@ShopViewHolder.layoutPosition, obj)
                }

            })
            itemView.divideLine.visibility = if(show) View.VISIBLE else View.GONE
        }
    }

    interface OnItemClickListener {
        fun onClick(view: View, position: Int, data: OQWShopOpen)
    }

    // View type ids returned by getItemViewType and switched on in onCreateViewHolder. Any unknown
    // id gets a footer holder.
    companion object {
        val TYPE_HEADER = 0
        var TYPE_BODY = 1
            private set
        var TYPE_FOOTER = 2
            private set

    }
}
