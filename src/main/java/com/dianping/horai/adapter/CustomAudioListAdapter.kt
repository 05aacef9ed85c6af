/*
 * Shows a shop's custom voice items in a RecyclerView, with an optional header row before them and
 * an optional trailing add row. The backing list mixes the marker strings "title" and "add" with
 * CustomVoiceInfo objects. getItemViewType maps each entry to a view type, and onCreateViewHolder
 * uses that type to pick a layout. The constructor and setData build the list, removeAt edits it,
 * and both setData and removeAt refresh the whole view. Voice and add rows pass clicks to
 * whichever listener is set at the time of the click.
 */
package com.dianping.horai.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.model.CustomVoiceInfo
import com.dianping.horai.common.R

class CustomAudioListAdapter(initData: List<CustomVoiceInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Holds the "title" and "add" marker strings alongside the voice items
    val data: MutableList<Any> = mutableListOf()

    companion object {
        const val TYPE_ITEM = 1
        const val TYPE_TITLE = 2
        const val TYPE_FOOTER = 3

        // These values are display states for VoiceViewHolder.updateView, not view types. They
        // start at 4, so they do not overlap TYPE_ITEM, TYPE_TITLE or TYPE_FOOTER.
        const val STATE_USING = 4
        const val STATE_DOWNLOAD = 5
        const val STATE_DOWNLOADING = 6
        const val STATE_NORMAL = 7
        const val STATE_DOWNLOAD_SUCCESS = 8
        const val STATE_DOWNLOAD_FAILED = 9
    }

    /**
     * The header is added only when there is at least one voice, and the add row only when the
     * count is below the shop's limit. For example, with a limit of 5 and three voices the list
     * becomes title, v1, v2, v3, add, which is five entries.
     */
    init {
        if (initData.isNotEmpty()) {
            data.add("title")
            data.addAll(initData)
        }
        if (initData.size < ShopConfigManager.getInstance().customVoiceMaxSize) {
            data.add("add")
        }
    }

    interface OnItemClickListener {
        fun onSelectedClick(itemView: VoiceViewHolder, data: CustomVoiceInfo)
        fun onDownloadClick(itemView: VoiceViewHolder, data: CustomVoiceInfo)
        fun onMoreClick(view: View, data: CustomVoiceInfo)
        fun onAddClick()
    }

    var listener: OnItemClickListener? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FooterViewHolder) {
            holder.bindData()
        } else if (holder is VoiceViewHolder) {
            // Only an entry at the final index gets false. A voice row can be last only when no
            // add row follows it, so while the add row is present every voice row gets true.
            if (position >= data.size - 1) {
                holder.bindData(data[position], false)
            } else {
                holder.bindData(data[position], true)
            }
        } else if (holder is TitleViewHolder) {
            holder.bindData()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TITLE -> TitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_subtitle_layout, parent, false))
            TYPE_FOOTER -> FooterViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_add_custom_voice_layout, parent, false)
            )
            else -> VoiceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_custom_voice_layout, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The strings are compared by equality, and anything that is not one of the two markers is
     * treated as a voice item.
     */
    override fun getItemViewType(position: Int): Int {
        val obj = data[position]
        return when (obj) {
            "add" -> {
                TYPE_FOOTER
            }
            "title" -> {
                TYPE_TITLE
            }
            else -> TYPE_ITEM
        }
    }

    /**
     * This rebuilds the list with the same rules as the constructor, then redraws every row.
     */
    fun setData(data: List<CustomVoiceInfo>) {
        this.data.clear()
        if (data.isNotEmpty()) {
            this.data.add("title")
            this.data.addAll(data)
        }
        if (data.size < ShopConfigManager.getInstance().customVoiceMaxSize) {
            this.data.add("add")
        }
        notifyDataSetChanged()
    }

    /**
     * The index counts voices only, so it is shifted past the header when the header is present.
     * For example, with title, a, b, add, calling removeAt(1) removes b.
     */
    fun removeAt(index: Int) {
        if (data.contains("title")) {
            data.removeAt(index + 1)
        } else {
            data.removeAt(index)
        }
        // The size here still counts the header, hence the +1. For example, with a limit of 3,
        // removing c from title, a, b, c leaves 3 entries, which is less than 4, so the add row
        // comes back. The header stays even if the last voice is removed.
        if(!data.contains("add") && data.size < ShopConfigManager.getInstance().customVoiceMaxSize + 1){
            data.add("add")
        }
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    inner class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData() {
            val titleView = itemView.findViewById<TextView>(R.id.titleTextView)
            titleView.text = "自定义语音包"
        }
    }

    /**
     * A row for a single voice. Its state is set on each bind and can also be pushed later through
     * updateView by the holder that is handed to the listener.
     */
    inner class VoiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(obj: Any, showDivide: Boolean) {
            if (obj is CustomVoiceInfo) {
                val titleView = itemView.findViewById<TextView>(R.id.titleTextView)
                titleView.text = obj.name


                val usingTextView = itemView.findViewById<TextView>(R.id.selectedTextView)
                usingTextView.setOnClickListener {
                    listener?.onSelectedClick(this, obj)
                }
                val downloadTextView = itemView.findViewById<TextView>(R.id.downloadTextView)
                downloadTextView.setOnClickListener {
                    // The loading state is shown before the listener runs. Showing the outcome
                    // afterwards is left to the caller, which can use the holder it receives.
                    updateView(STATE_DOWNLOADING)
                    listener?.onDownloadClick(this, obj)
                }
                itemView.findViewById<ImageView>(R.id.moreBtn)
                    .setOnClickListener {
                        listener?.onMoreClick(itemView,obj)
                    }
                // The base state comes from the downloadComplete and status fields. A
                // downloadState of 1 or 2 then overrides it. For example, downloadComplete 0 with
                // downloadState 2 ends in the failed state.
                if (obj.downloadComplete == 0) {
                    updateView(STATE_DOWNLOAD)
                } else {
                    if (obj.status == 1) {
                        updateView(STATE_USING)
                    } else {
                        updateView(STATE_NORMAL)
                    }
                }
                if (obj.downloadState == 1){
                    updateView(STATE_DOWNLOAD_SUCCESS)
                } else if(obj.downloadState == 2){
                    updateView(STATE_DOWNLOAD_FAILED)
                }
            }
        }

        /**
         * STATE_DOWNLOAD_SUCCESS has no branch of its own, so it falls into the else branch and
         * looks the same as STATE_NORMAL. The download and downloading branches leave
         * usingTextView and selectedTextView as they were.
         */
        fun updateView(status: Int) {
            when (status) {
                STATE_USING -> {
                    itemView.findViewById<RelativeLayout>(R.id.operateLayout).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.usingTextView).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.selectedTextView).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.downloadTextView).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.loadingTextView).visibility = View.GONE
                }
                STATE_DOWNLOAD -> {
                    itemView.findViewById<RelativeLayout>(R.id.operateLayout).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.downloadTextView).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.loadingTextView).visibility = View.GONE
                }
                STATE_DOWNLOADING -> {
                    itemView.findViewById<TextView>(R.id.loadingTextView).visibility = View.VISIBLE
                    // The same loadingTextView carries both the in-progress text and the failure
                    // text. Each of those two branches sets the text it needs.
                    itemView.findViewById<TextView>(R.id.loadingTextView).text = "下载中..."
                    itemView.findViewById<RelativeLayout>(R.id.operateLayout).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.downloadTextView).visibility = View.GONE
                }
                STATE_DOWNLOAD_FAILED -> {
                    itemView.findViewById<TextView>(R.id.loadingTextView).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.loadingTextView).text = "下载失败"
                    itemView.findViewById<RelativeLayout>(R.id.operateLayout).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.downloadTextView).visibility = View.GONE
                }
                else -> {
                    itemView.findViewById<RelativeLayout>(R.id.operateLayout).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.usingTextView).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.selectedTextView).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.downloadTextView).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.loadingTextView).visibility = View.GONE
                }
            }
        }
    }

    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData() {
            // This size includes the marker entries, so 20 voices plus the header and the add row
            // give 22 and pick the first color.
            if (data.size > 20) {
                itemView.findViewById<TextView>(R.id.addVoiceBtn)
                    .setTextColor(Color.parseColor("#999999"))
            } else {
                itemView.findViewById<TextView>(R.id.addVoiceBtn)
                    .setTextColor(Color.parseColor("#00BBBC"))
            }
            // The click handler is set again on every bind and reads the listener only when a
            // click happens.
            itemView.setOnClickListener {
                listener?.onAddClick()
            }
        }
    }

}
