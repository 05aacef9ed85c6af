/*
 * A RecyclerView adapter that lists table audio entries and draws each row in one of three upload
 * states: not uploaded, uploading, or completed. It copies the given entries into its own list at
 * construction and again in setData. Each row is inflated once and filled by the inner view
 * holder. Button taps are passed to the current listener together with the row position captured
 * when the row was bound.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dianping.horai.base.model.TableAudioInfo
import com.dianping.horai.common.R

class CustomTableVoiceAdapter(initData: List<TableAudioInfo>) :
    RecyclerView.Adapter<CustomTableVoiceAdapter.CallNumViewHolder>() {

    /**
     * The adapter's own copy of the entries; getData hands out this same list, so a later setData
     * change shows through any reference already obtained.
     */
    private val data: MutableList<TableAudioInfo> = mutableListOf()

    var listener: OnItemClickListener? = null

    init {
        data.addAll(initData)
    }

    /**
     * Replaces the contents in place without notifying the RecyclerView, so the caller must
     * trigger a refresh afterwards for the rows to redraw.
     */
    fun setData(data: List<TableAudioInfo>) {
        this.data.clear()
        this.data.addAll(data)
    }

    override fun onBindViewHolder(holder: CustomTableVoiceAdapter.CallNumViewHolder, position: Int) {
        // The position is captured here, so the onPlay, onDelete and onUpload callbacks report the
        // index as it was at bind time.
        holder.bindData(data[position], position)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CustomTableVoiceAdapter.CallNumViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_upload_audio_table, parent, false)
        return CallNumViewHolder(view)
    }

    fun setOnItemClickListener(listener: CustomTableVoiceAdapter.OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onUpload(data: TableAudioInfo, pos: Int)
        fun onPlay(data: TableAudioInfo, pos: Int)
        fun onClick(data: TableAudioInfo)
        fun onDelete(data: TableAudioInfo, pos: Int)
    }

    /**
     * Inner so that click lambdas read the adapter's listener when tapped, not when bound; a
     * listener set after binding still receives clicks.
     */
    inner class CallNumViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        fun bindData(obj: TableAudioInfo, position: Int) {
            itemView.findViewById<TextView>(R.id.callGuideTv).text = obj.tableName
            itemView.findViewById<TextView>(R.id.playBtn).text = obj.playBtn
            // uploadStatus: 2 = upload completed, 1 = uploading, otherwise not uploaded yet
            if (obj.uploadStatus == 2) {
                itemView.findViewById<LinearLayout>(R.id.uploadCompleted).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.uploadBtn).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.uploadingLayout).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.playBtn).setOnClickListener {
                    listener?.onPlay(obj, position)
                }
                itemView.findViewById<TextView>(R.id.changeGuideAudio).setOnClickListener {
                    listener?.onDelete(obj, position)
                }
                itemView.findViewById<TextView>(R.id.fileNameTv).text = obj.fileName
                itemView.findViewById<TextView>(R.id.fileSizeTv).text = obj.fileSize
            } else if (obj.uploadStatus == 1) {
                itemView.findViewById<LinearLayout>(R.id.uploadCompleted).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.uploadBtn).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.uploadingLayout).visibility = View.VISIBLE
                // Progress is shown exactly as the entry holds it; nothing is computed here.
                itemView.findViewById<TextView>(R.id.uploadAudioProgress).text = obj.progress
                itemView.findViewById<TextView>(R.id.fileNameTv).text = obj.fileName
                itemView.findViewById<TextView>(R.id.fileSizeTv).text = obj.fileSize
            } else {
                itemView.findViewById<LinearLayout>(R.id.uploadCompleted).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.uploadingLayout).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.uploadBtn).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.fileNameTv).text = obj.fileName
                itemView.findViewById<TextView>(R.id.fileSizeTv).text = obj.fileSize
                itemView.findViewById<TextView>(R.id.uploadBtn).setOnClickListener {
                    listener?.onUpload(obj, position)
                }
            }
        }
    }

    fun getData(): List<TableAudioInfo> {
        return data
    }

    /**
     * The id is just the position, so an entry's id changes whenever rows before it are inserted
     * or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
