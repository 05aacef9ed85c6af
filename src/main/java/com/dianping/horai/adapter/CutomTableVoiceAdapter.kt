/*
 * Shows a list of items in a RecyclerView, inflating each row from item_upload_audio_table and
 * binding it through the inner view holder. For a TableAudioInfo item, the holder picks one of
 * three layouts from uploadStatus: 2 shows the finished file with play and change buttons, 1 shows
 * upload progress, and any other value shows an upload button. Button clicks go to the optional
 * listener along with the item and the position it was bound at. setData replaces the contents in
 * place without notifying RecyclerView, so callers must trigger a refresh afterwards.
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

/**
 * The constructor copies initData's elements into its own list, so later changes to the caller's
 * list are not seen.
 */
class CutomTableVoiceAdapter(initData: List<Any>) : RecyclerView.Adapter<CutomTableVoiceAdapter.CallNumViewHolder>() {
    var listener: OnItemClickListener? = null
    val data = mutableListOf<Any>()
    init {
        data.addAll(initData)
    }
    /**
     * Clears and refills the same list instance, so the data property keeps its identity for
     * anyone holding it.
     */
    fun setData(data: List<Any>) {
        this.data.clear()
        this.data.addAll(data)
    }
    override fun onBindViewHolder(holder: CallNumViewHolder, position: Int) {
        holder.bindData(data[position],position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallNumViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_upload_audio_table, parent, false)
        return CallNumViewHolder(view)
    }

    /**
     * The id is the row index, so it follows the position rather than the item.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return data.size
    }
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    inner class CallNumViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * An item that is not a TableAudioInfo leaves the row's views untouched.
         */
        fun bindData(obj: Any,position: Int) {
            if(obj is TableAudioInfo){
                itemView.findViewById<TextView>(R.id.callGuideTv).text = obj.tableName
                itemView.findViewById<TextView>(R.id.playBtn).text = obj.playBtn
                // Status 2 means the upload finished, so the file name and size are shown with
                // play and change actions.
                if(obj.uploadStatus == 2){
                    itemView.findViewById<LinearLayout>(R.id.uploadCompleted).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.uploadBtn).visibility = View.GONE
                    itemView.findViewById<LinearLayout>(R.id.uploadingLayout).visibility = View.GONE
                    // Each lambda captures the position at bind time, so a click reports that
                    // index until the row is bound again.
                    itemView.findViewById<TextView>(R.id.playBtn).setOnClickListener {
                        listener?.onPlay(obj,position)

                    }

                    // The change-audio button reports through onDelete.
                    itemView.findViewById<TextView>(R.id.changeGuideAudio).setOnClickListener {
                        listener?.onDelete(obj,position)

                    }
                    itemView.findViewById<TextView>(R.id.fileNameTv).text = obj.fileName
                    itemView.findViewById<TextView>(R.id.fileSizeTv).text = obj.fileSize

                }else if (obj.uploadStatus == 1) {
                    itemView.findViewById<LinearLayout>(R.id.uploadCompleted).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.uploadBtn).visibility = View.GONE
                    itemView.findViewById<LinearLayout>(R.id.uploadingLayout).visibility = View.VISIBLE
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
                        listener?.onUpload(obj,position)
                    }
                }

            }
        }
    }
    /**
     * Every callback receives the item as Any, so implementers must cast it back to
     * TableAudioInfo.
     */
    interface OnItemClickListener {
        fun onPlay(data: Any,pos: Int)
        fun onDelete(data: Any,pos: Int)
        fun onUpload(data: Any,pos: Int)
        fun onClick(data: Any)
    }
}
