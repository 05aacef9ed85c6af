/*
 * Shows Bluetooth devices in a RecyclerView with a trailing footer row, and lets the user connect
 * a printer from any device row. getItemCount adds one row past the device list, getItemViewType
 * marks that last position as the footer, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills each device row, shows a connect button or a connecting indicator based
 * on the bond state, and wires the button to a bond or switch flow through BluetoothUtils. The
 * click handler can add to the device list, and each handler path ends with notifyDataSetChanged
 * so row count and footer position stay in step.
 */
package com.dianping.horai.printer.fragment

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dianping.horai.R
import com.dianping.horai.printer.CommonPrinter
import com.dianping.horai.printer.phoneprinter.BluetoothUtils
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.view.CommonDialog
import com.dianping.util.CollectionUtils

class PrinterListAdapter(private val context: Context, private var deviceArrayList: ArrayList<BluetoothDevice>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val VIEW_TYPE_NORMAL = 1
    val VIEW_TYPE_FOOTER = 2
    /**
     * Read once at construction, so a later change of connected device does not update it.
     */
    private val mAddress: String

    init {
        mAddress = BluetoothUtils.getConnectBluetoothDeviceAddress(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == VIEW_TYPE_NORMAL) {
            val convertView = LayoutInflater.from(context).inflate(R.layout.printer_listitem_layout, parent, false)
            holder = MyViewHolder(convertView)
        } else {
            val convertView = LayoutInflater.from(context).inflate(R.layout.printer_footer_layout, parent, false)
            holder = FooterViewHolder(convertView)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 devices, positions 0 to 2 are normal rows and position 3 is the footer; with an
        // empty list, position 0 is the footer.
        return if (position == deviceArrayList.size) VIEW_TYPE_FOOTER else VIEW_TYPE_NORMAL
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            val viewHolder: MyViewHolder = holder
            // Only normal rows reach here, and their positions are below the list size, so this
            // index is in range.
            val device = deviceArrayList[position]
            viewHolder.deviceNameText.text = BluetoothUtils.getBluetoothDeviceName(device)
            viewHolder.connButton.setOnClickListener(View.OnClickListener {
                LogClick(this@PrinterListAdapter, "queue_bluetooth_setting_page", "connect_click")

                // When a device is already bonded, a dialog asks before switching, because
                // connecting drops the current printer.
                if (BluetoothUtils.ifHasBondBluetoothDevice()) {
                    val commonDialog = CommonDialog(context)
                    commonDialog.setTitle("提示")
                    commonDialog.setContent("连接后原打印机将断开，您确定要连接此打印机吗?")
                    commonDialog.setCancelButton("确定", {
                        // Stops discovery, disconnects and unbonds the stored device, and re-adds
                        // it to the list if missing so it stays selectable, then stores and bonds
                        // the tapped device.
                        BluetoothUtils.stopFindDevices()
                        CommonPrinter.disconnectPrinter()
                        BluetoothUtils.unbondDevice(context, BluetoothUtils.getBluetoothDevice(context))
                        if (!deviceArrayList.contains(BluetoothUtils.getBluetoothDevice(context))) {
                            deviceArrayList.add(BluetoothUtils.getBluetoothDevice(context))
                        }
                        BluetoothUtils.setBluetoothDevice(device)
                        BluetoothUtils.bondDevice(context, device, null)
                        // A full refresh is needed because the list may have grown and bond states
                        // have changed.
                        notifyDataSetChanged()
                        commonDialog.dismiss()
                    })
                    commonDialog.setConfirmButton("取消", {
                        commonDialog.dismiss()
                    })
                    commonDialog.show()
                } else {
                    // With no existing bond there is no prompt; here bonding starts before the
                    // device is stored, the reverse of the dialog path.
                    BluetoothUtils.stopFindDevices()
                    BluetoothUtils.bondDevice(context, device, null)
                    BluetoothUtils.setBluetoothDevice(device)
                    notifyDataSetChanged()
                }
            })

            // BONDING shows the connecting indicator, while BONDED and NONE show the connect
            // button; any other state leaves the recycled view's visibility as it was.
            if (device.bondState != BluetoothDevice.BOND_BONDED) {
                if (device.bondState == BluetoothDevice.BOND_BONDING) {
                    viewHolder.connButton.visibility = View.GONE
                    viewHolder.connectingText.visibility = View.VISIBLE
                } else if (device.bondState == BluetoothDevice.BOND_NONE) {
                    viewHolder.connButton.visibility = View.VISIBLE
                    viewHolder.connectingText.visibility = View.GONE
                }
            } else {
                viewHolder.connButton.visibility = View.VISIBLE
                viewHolder.connectingText.visibility = View.GONE
            }
        } else if (holder is FooterViewHolder) {

        }
    }

    /**
     * Ids are just positions, so an id changes whenever a row moves.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // One extra row for the footer
    override fun getItemCount(): Int {
        // Never returns 0, because the footer row is always present.
        return if (CollectionUtils.isNonEmpty(deviceArrayList)) deviceArrayList.size + 1 else 1
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deviceNameText = itemView.findViewById(R.id.printer_name) as TextView
        var connButton = itemView.findViewById(R.id.printer_connect_btn) as TextView
        var connectingText = itemView.findViewById(R.id.printer_connecting_btn) as View
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
