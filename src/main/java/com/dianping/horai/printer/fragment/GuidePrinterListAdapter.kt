/*
 * Shows a RecyclerView list of Bluetooth printers and lets the user connect or disconnect one.
 * Each row's look is chosen in onBindViewHolder from the device's bondState and from whether its
 * address matches the device returned by BluetoothUtils.getBluetoothDevice. The connect button
 * either bonds straight away or, when a bond already exists, first asks in a dialog and then
 * unbonds the stored device before bonding the new one. After a connect action the adapter calls
 * notifyDataSetChanged, so every row is bound again and shows the new state.
 */
package com.dianping.horai.printer.fragment

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dianping.horai.R
import com.dianping.horai.printer.CommonPrinter
import com.dianping.horai.printer.phoneprinter.BluetoothCallback
import com.dianping.horai.printer.phoneprinter.BluetoothUtils
import com.dianping.horai.base.utils.BroadcastUtils
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.view.CommonDialog

class GuidePrinterListAdapter(private val context: Context, private var deviceArrayList: java.util.ArrayList<BluetoothDevice>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read once, when the adapter is created, from
     * BluetoothUtils.getConnectBluetoothDeviceAddress.
     */
    private val mAddress: String
    /**
     * Holds the drawable of the row most recently bound in BOND_BONDING state.
     */
    var animationDrawable: AnimationDrawable? = null

    init {
        this.deviceArrayList = java.util.ArrayList()
        this.deviceArrayList = deviceArrayList
        mAddress = BluetoothUtils.getConnectBluetoothDeviceAddress(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.guide_printer_list_item, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Sets the name text and click listeners, then sets view visibility by bondState. A bondState
     * outside the three handled values changes no visibility, so the recycled view keeps its
     * previous look.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            val device = deviceArrayList[position]
            holder.deviceNameText.text = BluetoothUtils.getBluetoothDeviceName(device)
            holder.connButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    LogClick(this@GuidePrinterListAdapter, "queue_setting_guide_printing", "queue_setting_guide_printing_connectbtn")
                    // With no existing bond, the list's device is bonded and stored directly, with
                    // no dialog.
                    if (!BluetoothUtils.ifHasBondBluetoothDevice()) {
                        BluetoothUtils.stopFindDevices()
                        BluetoothUtils.bondDevice(context, device, object : BluetoothCallback {
                            override fun onSuccess() {

                            }

                            override fun onFail() {
                                LogView(this@GuidePrinterListAdapter, "queue_setting_guide_printing")
                            }

                        })
                        // The device is stored right after bondDevice is called, before either
                        // callback has run.
                        BluetoothUtils.setBluetoothDevice(device)
                        // Rebinding all rows lets a device now in BOND_BONDING show the spinner
                        // and "连接中...".
                        notifyDataSetChanged()
                    } else {
                        // Another printer is already bonded: ask before switching to this one
                        val commonDialog = CommonDialog(context)
                        commonDialog.setTitle("提示")
                        commonDialog.setContent("连接后原打印机将断开，您确定要连接此打印机吗?")
                        // The button set through setCancelButton runs the switch, and the one set
                        // through setConfirmButton only closes the dialog.
                        commonDialog.setCancelButton("确定", {
                            BluetoothUtils.stopFindDevices()
                            CommonPrinter.disconnectPrinter()
                            BluetoothUtils.unbondDevice(context, BluetoothUtils.getBluetoothDevice(context))
                            // The contains check keeps the old device from appearing twice.
                            // Re-adding it keeps it as a row that can be connected again after its
                            // unbond.
                            if (!deviceArrayList.contains(BluetoothUtils.getBluetoothDevice(context))) {
                                deviceArrayList.add(BluetoothUtils.getBluetoothDevice(context))
                            }
                            BluetoothUtils.setBluetoothDevice(device)
                            BluetoothUtils.bondDevice(context, device, object : BluetoothCallback {
                                override fun onSuccess() {

                                }

                                override fun onFail() {
                                    LogView(this@GuidePrinterListAdapter, "queue_setting_guide_printing")
                                }

                            })
                            notifyDataSetChanged()
                            commonDialog.dismiss()
                        })
                        commonDialog.setConfirmButton("取消", {
                            commonDialog.dismiss()
                        })
                        commonDialog.show()
                    }
                }

            })
            holder.disconnectButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // This path sends the PRINTER_DISCONNECTED broadcast but does not call
                    // notifyDataSetChanged, so the row keeps its connected look until another
                    // refresh.
                    BluetoothUtils.unbondDevice(context, BluetoothUtils.getBluetoothDevice(context))
                    BroadcastUtils.sendBroadcast(context, "com.horai.PRINTER_DISCONNECTED", null)
                }
            })
            // A bonded device counts as connected only if its address equals the stored device's.
            // For example, with printers A and B both bonded and B stored, A's row shows the
            // connect button and a gray name.
            if (device.bondState == BluetoothDevice.BOND_BONDED) {
                val bondDevice = BluetoothUtils.getBluetoothDevice(context)
                if (bondDevice != null && device.address == bondDevice.address) {
                    holder.connButton.visibility = View.GONE
                    holder.connectStateText.visibility = View.VISIBLE
                    holder.disconnectButton.visibility = View.VISIBLE
                    holder.deviceNameText.setTextColor(context.resources.getColor(R.color.theme_color))
                    holder.connectStateText.text = "已连接"
                    holder.loadingImageView.visibility = View.GONE
                } else {
                    holder.disconnectButton.visibility = View.GONE
                    holder.connButton.visibility = View.VISIBLE
                    holder.connectStateText.visibility = View.GONE
                    holder.deviceNameText.setTextColor(context.resources.getColor(R.color.text_deep_gray))
                    holder.loadingImageView.visibility = View.GONE
                }
            } else if (device.bondState == BluetoothDevice.BOND_BONDING) {
                holder.connButton.visibility = View.GONE
                holder.connectStateText.visibility = View.VISIBLE
                holder.connectStateText.text = "连接中..."
                holder.deviceNameText.setTextColor(context.resources.getColor(R.color.theme_color))
                holder.disconnectButton.visibility = View.GONE
                holder.loadingImageView.visibility = View.VISIBLE
                // The isRunning check keeps repeated rebinds from restarting an animation that is
                // already playing.
                animationDrawable = holder.loadingImageView.drawable as AnimationDrawable
                if (animationDrawable != null && !animationDrawable!!.isRunning) {
                    animationDrawable?.start()
                }
            } else if (device.bondState == BluetoothDevice.BOND_NONE) {
                holder.connButton.visibility = View.VISIBLE
                holder.connectStateText.visibility = View.GONE
                holder.disconnectButton.visibility = View.GONE
                holder.deviceNameText.setTextColor(context.resources.getColor(R.color.text_deep_gray))
                holder.loadingImageView.visibility = View.GONE
            }
        }

    }

    /**
     * The id is the row position, so it is not tied to a particular device and changes when rows
     * are added.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return deviceArrayList.size
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding only updates them.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var deviceNameText: TextView = itemView.findViewById<View>(R.id.printer_name) as TextView
        var connButton: TextView = itemView.findViewById<View>(R.id.printer_connect_btn) as TextView
        var disconnectButton: TextView = itemView.findViewById<View>(R.id.disconnectButton) as TextView
        var connectStateText: TextView = itemView.findViewById(R.id.printer_connecting_btn)
        var loadingImageView: ImageView = itemView.findViewById(R.id.loadingImageView)

    }
}
