package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dianping.horai.base.model.BroadcastInfo
import com.dianping.horai.common.R

/**
 * The loop-play list of the broadcast page: a header row with the play/stop button and the edit
 * entry, then one row a broadcast in loop order. initData is copied.
 */
class BroadcastLoopListAdapter(initData: List<BroadcastInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    val data = mutableListOf<BroadcastInfo>()
    var itemClickListener: OnItemClickListener? = null
    /** Set by the page from the player; the header shows stop while true. */
    var isPlaying = false

    init {
        data.addAll(initData)
    }

    fun setData(list: List<BroadcastInfo>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size + 1

    override fun getItemViewType(position: Int) = if (position == 0) TYPE_HEADER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_broadcast_loop_header, parent, false))
        } else {
            VoiceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_broadcast_all_layout, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bindData()
        } else if (holder is VoiceViewHolder) {
            holder.bindData(data[position - 1])
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData() {
            val playBtn = itemView.findViewById<TextView>(R.id.playBtn)
            playBtn.text = if (isPlaying) "停止播放" else "循环播放"
            // Nothing to play while the loop list is empty.
            playBtn.isEnabled = data.isNotEmpty()
            playBtn.setOnClickListener { itemClickListener?.onPlay() }
            itemView.findViewById<TextView>(R.id.addTextBtn).setOnClickListener { itemClickListener?.onAddClick() }
        }
    }

    inner class VoiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(info: BroadcastInfo) {
            itemView.findViewById<TextView>(R.id.titleTextView).text = info.title
            // Type 1 is a text broadcast; the others are recorded audio.
            itemView.findViewById<ImageView>(R.id.playTypeView).setImageResource(if (info.type == 1) R.drawable.icon_text else R.drawable.icon_voice)
            itemView.findViewById<View>(R.id.playBtn).visibility = View.GONE
            itemView.findViewById<View>(R.id.moreBtn).visibility = View.GONE
        }
    }

    interface OnItemClickListener {
        fun onPlay()
        fun onAddClick()
    }
}
