/*
 * Shows a fixed list of CtvDevice entries in a RecyclerView, one row per device with its name, IP
 * and SN, and passes row taps to an optional listener. onCreateViewHolder inflates the row layout,
 * and onBindViewHolder hands the entry at that position to the holder's bindData, which fills the
 * text and sets the click handler. Taps read the listener only when they happen, so a listener set
 * after binding still gets them.
 */
package com.dianping.horai.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dianping.horai.base.model.CtvDevice
import com.dianping.horai.common.R

class CctvDeviceAdapter(private val deviceList: List<CtvDevice>) :
        RecyclerView.Adapter<CctvDeviceAdapter.DeviceInfoViewHolder>() {

    /**
     * Null means taps are ignored; it is read on each tap, so it can be replaced at any time.
     */
    var listener: OnItemClickListener? = null

    /**
     * The second argument is the view type RecyclerView passes in. It is not used because every
     * row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): DeviceInfoViewHolder {
        return DeviceInfoViewHolder(
                LayoutInflater.from(
                        parent.context
                ).inflate(R.layout.item_cctv_device_layout, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return deviceList.size
    }

    override fun onBindViewHolder(holder: DeviceInfoViewHolder, position: Int) {
        holder.bindData(deviceList[position])
    }

    inner class DeviceInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(info: CtvDevice) {
            // TextUtils.isEmpty is true for both null and "", so either case shows the unnamed
            // label instead of a prefix followed by nothing.
            itemView.findViewById<TextView>(R.id.deviceName).text =
                    if (!TextUtils.isEmpty(info.name)) "设备名称：${info.name}" else "未命名设备"
            itemView.findViewById<TextView>(R.id.deviceIp).text = "设备Ip：${info.ip}"
            itemView.findViewById<TextView>(R.id.deviceSn).text = "设备SN号：${info.sn}"
            // Rebinding a recycled view replaces the click handler it had before, so a tap always
            // reports the device now shown in that row.
            itemView.setOnClickListener {
                listener?.onClick(info)
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onClick(device: CtvDevice)
    }
}
