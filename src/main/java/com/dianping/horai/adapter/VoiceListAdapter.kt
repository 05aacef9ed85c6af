/*
 * Backs a RecyclerView list of BroadcastInfo entries followed by one footer row. The adapter keeps
 * its own list in data and appends the string "add" after the entries, both at construction and in
 * setData. getItemViewType uses that sentinel to choose the footer type, onCreateViewHolder
 * inflates the matching layout and onBindViewHolder fills it. Voice rows show title, repeat
 * interval, type icon and play state, and they forward play, stop and more taps to listener. The
 * footer forwards its taps to onAddClick. setData and removeAt change data without notifying the
 * RecyclerView.
 */
package com.dianping.horai.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dianping.horai.R
import com.dianping.horai.model.BroadcastInfo
import com.dianping.horai.utils.isBigScreen

class VoiceListAdapter(initData: List<BroadcastInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        val TYPE_ITEM = 1
        val TYPE_FOOTER = 2
    }

    /**
     * The click lambdas read this when the tap happens, not when the row is bound, so a listener
     * set after binding still gets taps. While it is null, taps are dropped.
     */
    var listener: OnItemClickListener? = null

    /**
     * The "add" element stands for the footer row, so the size is one more than the number of
     * broadcasts: three entries give a size of 4.
     */
    val data: MutableList<Any> = ArrayList<Any>().apply {
        addAll(initData)
        add("add")
    }

    interface OnItemClickListener {
        fun onPlayClick(itemView: VoiceViewHolder, data: BroadcastInfo)
        fun onStopClick(itemView: VoiceViewHolder, data: BroadcastInfo)
        fun onMoreClick(view: View, data: BroadcastInfo)
        fun onAddClick()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FooterViewHolder -> holder.bindData()
            is VoiceViewHolder -> {
                // showDivide is false only for the last index of data. While the sentinel sits at
                // the end, every voice row gets true.
                if (position >= data.size - 1) {
                    holder.bindData(data[position], false)
                } else {
                    holder.bindData(data[position], true)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            // Any view type other than TYPE_FOOTER gets the voice row layout.
            viewType == TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent?.context).inflate(R.layout.add_broadcast_view, parent, false)
                FooterViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_voice_layout, parent, false)
                VoiceViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // The check uses equals, so only the sentinel string yields TYPE_FOOTER.
        return if (data[position] == "add") TYPE_FOOTER else TYPE_ITEM
    }

    fun setData(data: List<BroadcastInfo>) {
        // Rebuilds the list in place and re-appends the sentinel. The caller must call a notify
        // method afterward.
        this.data.clear()
        this.data.addAll(data)
        this.data.add("add")
    }

    fun removeAt(index: Int) {
        // The index counts into data including the sentinel, so it matches the adapter position.
        // No notify is sent.
        data.removeAt(index)
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    inner class VoiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * An obj that is not a BroadcastInfo is skipped entirely. Click listeners are set again on
         * every bind, so a recycled holder reports the entry it now shows.
         */
        fun bindData(obj: Any, showDivide: Boolean) {
            (obj as? BroadcastInfo)?.let {
                //绑定语音标题
                itemView.findViewById<TextView>(R.id.titleTextView).text = it.title
                //绑定语音循环间隔
                if(1 == it.repeat) {
                    // A repeat value of 1 shows the interval in seconds: repeatInterval 30 puts 30
                    // into the text. Any other value hides the line.
                    itemView.findViewById<TextView>(R.id.subTextView).text = "循环播放（每隔${it.repeatInterval}秒）"
                    itemView.findViewById<TextView>(R.id.subTextView).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.subTextView).visibility = View.GONE
                }
                //绑定语音类型
                if (it.type == 1) {
                    itemView.findViewById<ImageView>(R.id.playTypeView).setImageResource(R.drawable.icon_text)
                } else {
                    itemView.findViewById<ImageView>(R.id.playTypeView).setImageResource(R.drawable.icon_voice)
                }
                //绑定播放状态
                if (it.isPlaying) {
                    showPlayingView()
                } else {
                    showStopView()
                }
                itemView.findViewById<ImageView>(R.id.playBtn).setOnClickListener {
                    //判断语音是否停止
                    val status = itemView.findViewById<View>(R.id.voiceStatus)
                    // The visibility of voiceStatus acts as the play-state flag, because
                    // showPlayingView makes it VISIBLE and showStopView makes it GONE.
                    if (status.visibility == View.VISIBLE) {
                        // Stopping switches the row to the stopped look before telling the
                        // listener. The play path leaves the row unchanged here.
                        showStopView()
                        listener?.onStopClick(this, obj)
                    } else {
                        listener?.onPlayClick(this, obj)
                    }
                }
                itemView.findViewById<ImageView>(R.id.moreBtn).setOnClickListener {
                    listener?.onMoreClick(itemView, obj)
                }

            }
        }

        fun showPlayingView() {
            itemView.findViewById<ImageView>(R.id.playStateView).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.voiceStatus).visibility = View.VISIBLE
            // isBigScreen picks the HD icon variant. showStopView makes the same choice for its
            // play icon.
            if (isBigScreen()) {
                itemView.findViewById<ImageView>(R.id.playBtn).setImageResource(R.drawable.icon_pause_hd)
            } else {
                itemView.findViewById<ImageView>(R.id.playBtn).setImageResource(R.drawable.icon_pause_s)
            }
            itemView.findViewById<TextView>(R.id.titleTextView).setTextColor(Color.parseColor("#06C1AE"))
        }

        fun showStopView() {
            itemView.findViewById<View>(R.id.voiceStatus).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.playStateView).visibility = View.GONE
            if (isBigScreen()) {
                itemView.findViewById<ImageView>(R.id.playBtn).setImageResource(R.drawable.icon_play_s_hd)
            } else {
                itemView.findViewById<ImageView>(R.id.playBtn).setImageResource(R.drawable.icon_play_s)
            }
            itemView.findViewById<TextView>(R.id.titleTextView).setTextColor(Color.parseColor("#464646"))
        }
    }

    inner class FooterViewHolder(view: View): RecyclerView.ViewHolder(view) {
        fun bindData() {
            // The size includes the sentinel. With 20 broadcasts the size is 21 and the text gets
            // #999999; with 19 the size is 20 and the text gets #06C1AE.
            if (data.size > 20) {
                itemView.findViewById<TextView>(R.id.addVoiceBtn).setTextColor(Color.parseColor("#999999"))
            } else {
                itemView.findViewById<TextView>(R.id.addVoiceBtn).setTextColor(Color.parseColor("#06C1AE"))
            }
            // The whole footer row forwards taps to onAddClick in both colour cases.
            itemView.setOnClickListener {
                listener?.onAddClick()
            }
        }
    }
}
