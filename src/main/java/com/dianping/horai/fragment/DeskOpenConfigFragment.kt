/*
 * Lets the user turn this device's link to a master cash register on or off, and shows which
 * register it is linked to. initView sets the switch from ShopConfigManager's flag, sends toggles
 * and two clickable views to the open and close flows, and draws the device panel. showOpenDialog
 * stores the flag as 1 and opens ConnectNextDialogFragment; showCloseDialog asks for confirmation
 * before storing 0 and disconnecting. showDeviceInfoView derives which panel is visible from the
 * flag and ConnectPosManager's deviceInfo.
 */
package com.dianping.horai.fragment

import android.view.View
import android.widget.TextView
import com.dianping.horai.base.base.HoraiBaseDialogFragment
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.common.R
import com.dianping.horai.nextmodule.connect.ConnectPosManager
import com.dianping.horai.nextmodule.fragment.ConnectNextDialogFragment
import com.dianping.horai.nextmodule.model.DeviceInfo
import com.dianping.horai.view.SwitchView
import com.dianping.horai.view.TitleSwitchCellView

class DeskOpenConfigFragment : HoraiBaseSettingFragment() {
    override fun layout(): Int {
        return R.layout.fragment_master_pos_connect_layout
    }

    override fun initView() {
        val shopConfigManager: ShopConfigManager = ShopConfigManager.getInstance()
        view!!.findViewById<TitleSwitchCellView>(R.id.openSwitchView).setOpened(shopConfigManager.isConnectMasterPos)
        view!!.findViewById<TitleSwitchCellView>(R.id.openSwitchView).setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(switchView: SwitchView) {
                showOpenDialog()
            }

            override fun toggleToOff(switchView: SwitchView) {
                showCloseDialog()
            }
        })
        showDeviceInfoView()
        view!!.findViewById<View>(R.id.changeView).setOnClickListener { showOpenDialog() }
        view!!.findViewById<View>(R.id.connectPosView).setOnClickListener { showOpenDialog() }
    }

    override fun initData() {
        //do nothing
    }

    /**
     * Three outcomes: flag off hides both layouts; flag on with deviceInfo shows the device layout
     * with name and IP; flag on with null deviceInfo shows only the connect prompt.
     */
    private fun showDeviceInfoView() {
        if (ShopConfigManager.getInstance().isConnectMasterPos) {
            val deviceInfo: DeviceInfo? = ConnectPosManager.getInstance().deviceInfo
            if (deviceInfo != null) {
                view!!.findViewById<View>(R.id.deviceInfoLayout).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.connectPosLayout).visibility = View.GONE
                (view!!.findViewById<View>(R.id.posNameView) as TextView).text = deviceInfo.poiName
                (view!!.findViewById<View>(R.id.ipView) as TextView).text = "IP地址：" + deviceInfo.ipAddress
            } else {
                view!!.findViewById<View>(R.id.deviceInfoLayout).visibility = View.GONE
                view!!.findViewById<View>(R.id.connectPosLayout).visibility = View.VISIBLE
            }
        } else {
            view!!.findViewById<View>(R.id.deviceInfoLayout).visibility = View.GONE
            view!!.findViewById<View>(R.id.connectPosLayout).visibility = View.GONE
        }
    }

     fun showOpenDialog() {
        // The switch is forced on here because this also runs from changeView and connectPosView
        // clicks, where the switch was not touched.
        view!!.findViewById<TitleSwitchCellView>(R.id.openSwitchView).setOpened(true)
        ShopConfigManager.getInstance().setConnectMasterPos(1)
        val dialogFragment: ConnectNextDialogFragment = ConnectNextDialogFragment().apply {
            autoConnect=false
        }
        // The callback redraws the panel when the dialog reports back, while the next call redraws
        // it at once, showing the connect prompt while deviceInfo is still null.
        dialogFragment.show(activity?.supportFragmentManager, HoraiBaseDialogFragment.OnInfoCallback { showDeviceInfoView() })
        showDeviceInfoView()
    }

     fun showCloseDialog() {
        val dialog = CommonDialog(context!!)
        // Only the two buttons can close the dialog, so the switch, which already moved to off, is
        // always either confirmed or restored.
        dialog.setCanceledTouchOutside(false)
        dialog.setContent("当前设备将与主收银台断开连接，您在【就餐开台】中将无法选择桌台，确定关闭吗？")
        dialog.setConfirmButton("确认") {
            view!!.findViewById<TitleSwitchCellView>(R.id.openSwitchView).setOpened(false)
            // The flag is saved as 0 before showDeviceInfoView so that both layouts hide, and only
            // then is the connection dropped.
            ShopConfigManager.getInstance().setConnectMasterPos(0)
            showDeviceInfoView()
            ConnectPosManager.getInstance().disconnect()
            dialog.dismiss()
        }
        dialog.setCancelButton("取消") {
            // Cancelling puts the switch back on, matching the flag, which was never changed.
            view!!.findViewById<TitleSwitchCellView>(R.id.openSwitchView).setOpened(true)
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun initActionBar() {
        addActionBar("主收银台连接")
    }


}
