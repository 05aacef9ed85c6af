/*
 * Lists BroadcastInfo items in a RecyclerView with a single row type. Rows come from the
 * constructor list and are replaced through setData. Each VoiceViewHolder fills in the title and
 * an icon chosen by type. Play and more clicks go to the listener set through
 * setItemClickListener, and while that listener is null, clicks do nothing.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dianping.horai.base.model.BroadcastInfo
import com.dianping.horai.common.R

class BroadcastAllListAdapter(initData: List<BroadcastInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VoiceViewHolder) {
            // Only the last position gets false. For example, with 3 items, positions 0 and 1 get
            // true and position 2 gets false.
            if (position >= data.size - 1) {
                holder.bindData(data.get(position), false)
            } else {
                holder.bindData(data.get(position), true)
            }
        }
    }

    /**
     * Typed as Any, but bindData draws only BroadcastInfo objects.
     */
    val data = mutableListOf<Any>()
    var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_broadcast_all_layout, parent, false)
        return VoiceViewHolder(view)
    }

    override fun getItemCount() = data.size
    override fun getItemViewType(position: Int) = TYPE_ITEM

    init {
        data.addAll(initData)
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the adapter. Then
     * every row is redrawn.
     */
    public fun setData(data: MutableList<BroadcastInfo>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    public fun removeAt(index: Int) {
        // An index outside the list throws IndexOutOfBoundsException.
        data.removeAt(index)
    }

    public fun setItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    companion object {
        const val TYPE_ITEM = 1
    }

    inner class VoiceViewHolder : RecyclerView.ViewHolder {
        constructor(view: View) : super(view) {

        }

        fun bindData(obj: Any, showDivide: Boolean) {
            if (obj is BroadcastInfo) {
                itemView.findViewById<TextView>(R.id.titleTextView).setText(obj.title)
                // Type 1 shows icon_text, and any other type value shows icon_voice.
                if (obj.type == 1) {
                    itemView.findViewById<ImageView>(R.id.playTypeView).setImageResource(R.drawable.icon_text)
                } else {
                    itemView.findViewById<ImageView>(R.id.playTypeView).setImageResource(R.drawable.icon_voice)
                }

                // Click handlers are set again on every bind, so a recycled row reports its
                // current item. The listener is read at click time, so one set after binding still
                // gets the click.
                itemView.findViewById<TextView>(R.id.playBtn).setOnClickListener {
                    listener?.onPlayClick(this@VoiceViewHolder, obj)
                }

                itemView.findViewById<ImageView>(R.id.moreBtn).setOnClickListener {
                    listener?.onMoreClick(itemView, obj)
                }
            }
        }
    }

    /**
     * onPlayClick receives the holder, while onMoreClick receives the row view, which can be used
     * to anchor a menu.
     */
    interface OnItemClickListener {
        fun onPlayClick(itemView: VoiceViewHolder, data: BroadcastInfo)
        fun onAddClick()
        fun onMoreClick(view: View, data: BroadcastInfo)
    }
}
