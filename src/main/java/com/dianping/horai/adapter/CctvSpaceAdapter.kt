/*
 * Shows a fixed list of CtvConfig areas in a RecyclerView, and passes a tapped area to an optional
 * listener. Each row shows the area name, or a placeholder when the name is empty. Its status line
 * depends on whether the config has an IP. onBindViewHolder passes the entry at each position to
 * the holder's bindData, which sets the text and the click handler. The listener is read when a
 * tap happens, not when the row is bound.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dianping.horai.base.model.CtvConfig
import com.dianping.horai.common.R

class CctvSpaceAdapter(private val deviceList: List<CtvConfig>) :
        RecyclerView.Adapter<CctvSpaceAdapter.DeviceInfoViewHolder>() {

    var listener: OnItemClickListener? = null

    var selectedId: Int = 0

    /**
     * The second argument is really the view type. It is ignored because every row inflates the
     * same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): DeviceInfoViewHolder {
        return DeviceInfoViewHolder(
                LayoutInflater.from(
                        parent.context
                ).inflate(R.layout.item_cctv_space_layout, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return deviceList.size
    }

    override fun onBindViewHolder(holder: DeviceInfoViewHolder, position: Int) {
        holder.bindData(deviceList[position])
    }

    inner class DeviceInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(info: CtvConfig) {
            itemView.findViewById<TextView>(R.id.spaceName).text =
                    if (!TextUtils.isEmpty(info.name)) "配置区域名称：${info.name}" else "未命名区域"
            if (!TextUtils.isEmpty(info.ip)) {
                itemView.findViewById<TextView>(R.id.deviceNameText).text = "已配置：${info.ip}"
            } else {
                itemView.findViewById<TextView>(R.id.deviceNameText).text = "未配置"
            }
            // Each bind replaces the handler a recycled view had before, so the callback gets the
            // config this row shows now.
            itemView.setOnClickListener {
                listener?.onClick(info)
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onClick(config: CtvConfig)
    }
}
