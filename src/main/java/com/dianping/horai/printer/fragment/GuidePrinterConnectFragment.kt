/*
 * Runs a guided setup step that finds nearby Bluetooth devices and shows them as a ranked list to
 * pick a printer from. One broadcast receiver passes four kinds of event into the fragment: device
 * found, discovery finished, adapter on/off changes and bond changes. It is registered once the
 * activity exists and unregistered with the view. Found devices are sorted into four bucket lists,
 * which are merged again into the single list the adapter shows. A three-value status records
 * whether a search is running, has finished, or Bluetooth is off, and updateView turns that status
 * into which panels are visible.
 */
package com.dianping.horai.printer.fragment

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.dianping.horai.R
import com.dianping.horai.fragment.BaseFragment
import com.dianping.horai.printer.phoneprinter.BluetoothUtils
import com.dianping.horai.base.utils.BroadcastUtils
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.utils.app

import org.greenrobot.eventbus.EventBus

class GuidePrinterConnectFragment : BaseFragment() {
    /**
     * Built in onActivityCreated over the same deviceArrayList instance, so the list's contents
     * change in place and notifyDataSetChanged is enough to refresh the view.
     */
    private var printerListAdapter: GuidePrinterListAdapter? = null
    /**
     * Stays null until onActivityCreated sets it; while it is null, updateView changes nothing.
     */
    private var status: STATUS? = null
    /**
     * Request code for the system enable-Bluetooth prompt; the switch-on itself is handled through
     * the STATE_ON broadcast in the receiver.
     */
    private val REQUEST_ENABLE_BT = 0x321

    enum class STATUS {
        PRINTER_SEARCHING, PRINTER_SEARCH_COMPLETE, BLUETOOTH_CLOSED;
    }

    /**
     * The list the adapter shows. sortPrinterList rebuilds it in bucket order, and the unbond
     * branch of the receiver appends to it directly.
     */
    private val deviceArrayList = ArrayList<BluetoothDevice>()
    /**
     * On first sighting, each found device goes into exactly one of these four buckets. Nothing
     * shown clears them, so a later sortPrinterList puts back devices removed from
     * deviceArrayList.
     */
    private val imageDeviceArrayList = ArrayList<BluetoothDevice>()
    private val audioVideoDeviceArrayList = ArrayList<BluetoothDevice>()
    private val nameDeviceArrayList = ArrayList<BluetoothDevice>()
    private val noNameDeviceArrayList = ArrayList<BluetoothDevice>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_guide_printer_connect_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The receiver is registered before discovery starts below, so the first ACTION_FOUND
        // results are not missed.
        BroadcastUtils.registerBroadcast(
            activity, bluetoothReceiver,
            BluetoothDevice.ACTION_FOUND,
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED,
            BluetoothAdapter.ACTION_STATE_CHANGED,
            BluetoothDevice.ACTION_BOND_STATE_CHANGED
        )
        printerListAdapter = GuidePrinterListAdapter(activity!!, deviceArrayList)
        view!!.findViewById<RecyclerView>(R.id.printerListView).layoutManager =
            LinearLayoutManager(activity!!)
        view!!.findViewById<RecyclerView>(R.id.printerListView)
            .adapter = printerListAdapter

        // Discovery starts only if Bluetooth is both supported and on. Otherwise BLUETOOTH_CLOSED
        // makes updateView show the enable-Bluetooth panel.
        if (BluetoothUtils.ifSupportBluetooth() && BluetoothUtils.ifBluetoothEnable()) {
            startDiscoveryDevices()
        } else {
            status = STATUS.BLUETOOTH_CLOSED
        }
        updateView()
        initView()

        LogView(this, "queue_setting_guide_printing")
    }

    /**
     * Pairs with the registration in onActivityCreated.
     */
    override fun onDestroyView() {
        activity?.unregisterReceiver(bluetoothReceiver)
        super.onDestroyView()
    }

    private fun initView() {
          // Asks the system to turn Bluetooth on. If the user agrees, STATE_ON arrives at the
          // receiver and restarts discovery.
          view!!.findViewById<TextView>(R.id.nextStepBtn).setOnClickListener {
              enableBluetooth(REQUEST_ENABLE_BT)
              LogClick(this, "queue_setting_guide_printing", "queue_setting_guide_bluetooth_clikc")
          }

        view!!.findViewById<Button>(R.id.finishSettingBtn).setOnClickListener {
            // Posts a plain string, so subscribers must match this exact text.
            EventBus.getDefault().post("finish_guide_action")
            LogClick(this, "queue_setting_guide_printing","queue_setting_guide_printing_donebtn")
        }
    }

    /**
     * Stop then start, so a second call (for example after STATE_ON) restarts the search. The
     * spinner begins here and is stopped only by updateView in the complete or closed states.
     */
    private fun startDiscoveryDevices() {
        BluetoothUtils.stopFindDevices()
        status = STATUS.PRINTER_SEARCHING
        BluetoothUtils.startFindDevices()
        val rotate = AnimationUtils.loadAnimation(context, R.anim.loading_anim)
        view!!.findViewById<ImageView>(R.id.searchingImageView).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.searchingImageView).startAnimation(rotate)
    }

    protected fun enableBluetooth(requestCode: Int) {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(enableBtIntent, requestCode)
    }

    /**
     * Broadcasts can arrive after the fragment is detached, when view and activity lookups would
     * fail.
     */
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (activity == null || !isAdded) {
                return
            }

            if (intent.action == BluetoothDevice.ACTION_FOUND) {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                if (device != null) {
                    val name = device.name
                    val address = device.address
                    val bluetoothClass = device.bluetoothClass
                    Log.e("bluetooth_search", name + " | " + address + " | " + bluetoothClass.majorDeviceClass)
                    newFoundedDevice(device)
                }
            } else if (intent.action == BluetoothAdapter.ACTION_DISCOVERY_FINISHED) {
                status = STATUS.PRINTER_SEARCH_COMPLETE
                updateView()
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                // The default Int.MIN_VALUE matches no branch in bluetoothStateChanged, so a
                // missing extra is ignored.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)
                bluetoothStateChanged(state)
            } else if (intent.action == BluetoothDevice.ACTION_BOND_STATE_CHANGED) {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                // Reacts only to the device that BluetoothUtils returns for this activity,
                // comparing addresses without regard to case.
                if (device != null && BluetoothUtils.getBluetoothDevice(activity) != null && device.address.equals(
                        BluetoothUtils.getBluetoothDevice(
                            activity
                        ).address, true)) {
                    if (device.bondState == BluetoothDevice.BOND_BONDED) {
                        BroadcastUtils.sendBroadcast(activity, "com.horai.PRINTER_CONNECTED", null)
                        Toast.makeText(context, "打印机连接成功", Toast.LENGTH_SHORT).show()
                    } else if (device.bondState == BluetoothDevice.BOND_NONE) {
                        if (!deviceArrayList.contains(device)){
                            deviceArrayList.add(device)
                        }
                        BluetoothUtils.removeDevice(app())
                        BroadcastUtils.sendBroadcast(activity, "com.horai.PRINTER_DISCONNECTED", null)
                    }
                    updateView()
                }
            }
        }
    }

    /**
     * Runs for each ACTION_FOUND. The contains check is made against the merged list, so a device
     * seen again is not bucketed twice.
     */
    protected fun newFoundedDevice(bluetoothDevice: BluetoothDevice) {
        if (!deviceArrayList.contains(bluetoothDevice)) {
            if (bluetoothDevice.bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.IMAGING) {
                imageDeviceArrayList.add(bluetoothDevice)
            } else if (bluetoothDevice.bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                audioVideoDeviceArrayList.add(bluetoothDevice)
            } else if (!TextUtils.isEmpty(bluetoothDevice.name)) {
                nameDeviceArrayList.add(bluetoothDevice)
            }else{
                noNameDeviceArrayList.add(bluetoothDevice)
            }
            sortPrinterList()
        }
        // Any found device, new or repeat, forces the searching state and a refresh.
        status = STATUS.PRINTER_SEARCHING
        updateView()
    }

    /**
     * The order is imaging, then audio/video, then named, then unnamed, and each bucket keeps
     * discovery order. Example: a named phone is found, then an imaging device; the list becomes
     * [imaging device, phone].
     */
    private fun sortPrinterList() {
        deviceArrayList.clear()
        deviceArrayList.addAll(imageDeviceArrayList)
        deviceArrayList.addAll(audioVideoDeviceArrayList)
        deviceArrayList.addAll(nameDeviceArrayList)
        deviceArrayList.addAll(noNameDeviceArrayList)
    }

    /**
     * Only ON, OFF and TURNING_OFF are handled; TURNING_ON and any other value are ignored.
     */
    protected fun bluetoothStateChanged(btState: Int) {
        when (btState) {
            BluetoothAdapter.STATE_ON -> {
                // startDiscoveryDevices sets PRINTER_SEARCHING, which updateView then uses to show
                // the list again.
                startDiscoveryDevices()
                updateView()
            }
            BluetoothAdapter.STATE_OFF -> {
                status = STATUS.BLUETOOTH_CLOSED
                updateView()
            }
            BluetoothAdapter.STATE_TURNING_OFF -> {
                // Only the shown list is cleared, and there is no refresh here. The STATE_OFF
                // broadcast that follows hides the list.
                deviceArrayList.clear()
            }
        }
    }

    /**
     * Callable from outside; it returns early if the fragment is not attached.
     */
    fun updateView(){
        if(activity == null  || !isAdded){
            return
        }

        // A null status leaves every view as it is.
        status?.run {
            when(this){
                // The spinner is not touched here; startDiscoveryDevices already started it.
                STATUS.PRINTER_SEARCHING ->{
                    view!!.findViewById<RecyclerView>(R.id.printerListView).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.noneTipTextView).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.openBuletoothLayout).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.bluetooth_title).visibility = View.VISIBLE
                    printerListAdapter?.notifyDataSetChanged()
                }
                STATUS.PRINTER_SEARCH_COMPLETE -> {
                    // An empty result shows the no-devices tip and logs the page view again.
                    if(deviceArrayList.size == 0){
                        view!!.findViewById<TextView>(R.id.noneTipTextView).visibility = View.VISIBLE
                        view!!.findViewById<RecyclerView>(R.id.printerListView).visibility = View.GONE
                        LogView(this@GuidePrinterConnectFragment,"queue_setting_guide_printing")
                    } else{
                        view!!.findViewById<RecyclerView>(R.id.printerListView).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.noneTipTextView).visibility = View.GONE
                        printerListAdapter?.notifyDataSetChanged()
                    }
                    view!!.findViewById<TextView>(R.id.bluetooth_title).visibility = View.VISIBLE
                    view!!.findViewById<LinearLayout>(R.id.openBuletoothLayout).visibility = View.GONE
                    view!!.findViewById<ImageView>(R.id.searchingImageView).clearAnimation()
                    view!!.findViewById<ImageView>(R.id.searchingImageView).visibility = View.GONE
                }
                // Shows the enable-Bluetooth panel, hides the list and title, and stops the
                // spinner.
                STATUS.BLUETOOTH_CLOSED -> {
                    view!!.findViewById<RecyclerView>(R.id.printerListView).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.bluetooth_title).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.openBuletoothLayout).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.noneTipTextView).visibility = View.GONE
                    view!!.findViewById<ImageView>(R.id.searchingImageView).clearAnimation()
                    view!!.findViewById<ImageView>(R.id.searchingImageView).visibility = View.GONE
                    LogView(this@GuidePrinterConnectFragment,"queue_setting_guide_printing")
                }
            }
        }
    }
}
