/*
 * Lets the user connect a camera either by picking a discovered device or by typing its details by
 * hand, then hands the result back to the caller through finish. initData reads the arguments,
 * looks up the TV device by key and asks its provider to discover cameras. initView builds the two
 * tabs, the device list and both connect buttons, and registers a listener on the
 * TVDeviceConnectManager singleton. Discovery results refill the list, and a login reply either
 * finishes with a type 1 bundle or shows a failure dialog. Closing from the action bar finishes
 * with a type 2 bundle, and onDestroy removes the listener.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dianping.horai.adapter.CctvDeviceAdapter
import com.dianping.horai.base.model.CtvConfig
import com.dianping.horai.base.model.CtvDevice
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.provider.TVDeviceConnectManager
import com.dianping.horai.provider.TVDeviceInfo
import com.dianping.horai.view.TitleEditCellView

class CctvConnectFragment : HoraiBaseSettingFragment() {

    /**
     * Set in initData. loginDevice uses its provider, so initData must have run before either
     * connect button is pressed, or this lateinit throws.
     */
    private lateinit var tvDeviceInfo: TVDeviceInfo
    /**
     * The adapter is built over this same list instance, so discovery results are copied into it
     * in place rather than assigned as a new list.
     */
    val deviceList: MutableList<CtvDevice> = mutableListOf()
    lateinit var adapter: CctvDeviceAdapter
    /**
     * Caller's camera list, read from the arguments and passed back unchanged in the type 2
     * result.
     */
    private var cctvContentList: ArrayList<CtvConfig>? = null

    var selectedId: Int = 0
    var key: String = ""


    /**
     * Connection values overwritten before each login, either by the tapped device and login
     * fields or by the manual form.
     */
    private var mAddress: String = "192.168.1.108"
    private var mPort: String = "37777"
    private var mUsername: String = "admin"
    private var mPassword: String = "admin123"

    override fun layout(): Int = R.layout.dialog_cctv_connect_layout

    override fun initView() {
        initTabBar()
        // Builds the adapter only on first use or when the RecyclerView has lost its adapter, as
        // after the view is recreated. Otherwise the existing adapter is just refreshed.
        if (!this::adapter.isInitialized || this.requireView().findViewById<RecyclerView>(R.id.deviceListView).adapter == null) {
            adapter = CctvDeviceAdapter(deviceList)
            this.requireView().findViewById<RecyclerView>(R.id.deviceListView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            this.requireView().findViewById<RecyclerView>(R.id.deviceListView).adapter = adapter
            // Tapping a device swaps the list for the login form and stores its IP and port, which
            // the startConnectView button then uses.
            adapter.setOnItemClickListener(object : CctvDeviceAdapter.OnItemClickListener {
                override fun onClick(device: CtvDevice) {
                    requireView().findViewById<LinearLayout>(R.id.loginLayout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.selectDeviceLayout).visibility = View.GONE

                    requireView().findViewById<TextView>(R.id.deviceIpTextView).text = "设备IP：" + device.ip
                    mAddress = device.ip
                    requireView().findViewById<TextView>(R.id.devicePortTextView).text = "设备端口：" + device.port
                    mPort = "${device.port}"
                }

            })
        } else {
            adapter.notifyDataSetChanged()
        }
        // Login from a tapped device. Only the credentials are checked, because the address and
        // port come from that device.
        requireView().findViewById<Button>(R.id.startConnectView).setOnClickListener {
            mUsername = requireView().findViewById<TitleEditCellView>(R.id.loginNameInputView).value
            mPassword = requireView().findViewById<TitleEditCellView>(R.id.loginPwdInputView).value
            if (TextUtils.isEmpty(mUsername)) {
                HoraiToastUtil.showShort(activity, "请输入登陆账号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(mPassword)) {
                HoraiToastUtil.showShort(activity, "请输入密码")
                return@setOnClickListener
            }
            showProgressDialog("连接中...")
            loginDevice(mAddress, mPort, mUsername, mPassword)
        }
        requireView().findViewById<Button>(R.id.startConnectView2).setOnClickListener {
            mUsername = requireView().findViewById<TitleEditCellView>(R.id.loginNameEditView).value
            mPassword = requireView().findViewById<TitleEditCellView>(R.id.loginPwdEditView).value
            mAddress = requireView().findViewById<TitleEditCellView>(R.id.loginIpEditView).value
            mPort = requireView().findViewById<TitleEditCellView>(R.id.loginPortEditView).value
            if (TextUtils.isEmpty(mUsername)) {
                HoraiToastUtil.showShort(activity, "请输入登陆账号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(mPassword)) {
                HoraiToastUtil.showShort(activity, "请输入密码")
                return@setOnClickListener
            }
            // loginDevice calls toInt, so the trimmed port must parse as an integer. For example,
            // " 80 " passes and is trimmed on the next line, while "abc" stops here with a toast.
            if (mPort.trim().toIntOrNull() == null) {
                HoraiToastUtil.showShort(activity, "请输入正确的端口")
                return@setOnClickListener
            }
            mPort = mPort.trim()
            showProgressDialog("连接中...")
            loginDevice(mAddress, mPort, mUsername, mPassword)
        }

        // The manager calls back into this fragment until onDestroy removes the listener.
        TVDeviceConnectManager.getInstance().setOnCtvListener(object :
            TVDeviceConnectManager.OnCtvListener {
            override fun onFindDevices(list: List<CtvDevice>) {
                // The list is replaced on the UI thread because the adapter has to be notified
                // there.
                runOnUIThread(Runnable {
                    deviceList.clear()
                    deviceList.addAll(list)
                    adapter.notifyDataSetChanged()
                })
            }

            // A non-null config means success. A null config means the login failed, and "重新连接"
            // only closes the dialog so the user can edit and retry.
            override fun onLogin(ctvConfig: CtvConfig?) {
                dismissProgressDialog()
                if (ctvConfig != null) {
                    val bundle = Bundle()
                    bundle.putString("key", key)
                    bundle.putInt("type", 1)
                    bundle.putInt("selectedId", selectedId)
                    bundle.putString("ip", ctvConfig.ip)
                    bundle.putString("port", ctvConfig.port.toString())
                    bundle.putString("loginName", ctvConfig.loginName)
                    bundle.putString("loginPwd", ctvConfig.loginPassWord)
                    // Result type 1 carries the connection details back with key and selectedId.
                    finish(bundle)
                } else {
                    val dialog = CommonDialog("连接摄像头失败", "账号密码错误，请重试", activity!!)
                    dialog.setIgnoreButton("重新连接") { dialog.dismiss() }
                    dialog.show()
                }
            }
        })


    }

    override fun initData() {
        // Missing arguments fall back to an empty key and id 0.
        key = arguments?.getString("key").orEmpty()
        selectedId = arguments?.getInt("selectedId", 0) ?: 0
        cctvContentList = arguments?.getParcelableArrayList("cctvlist")
        // A missing list is replaced with an empty one, so the type 2 result always carries a
        // list.
        if (cctvContentList == null) {
            cctvContentList = arrayListOf()
        }
        tvDeviceInfo =
            TVDeviceConnectManager.getInstance().getTVDevice(key)
        // Starts discovery; the devices arrive later through onFindDevices once initView has
        // registered the listener.
        tvDeviceInfo.deviceDataProvider.sendCtvFindDevices()
    }

    override fun initActionBar() {
        // Both action bar callbacks give the same result: type 2 with the caller's list unchanged,
        // that is, no new connection.
        addOperatorActionBar("连接摄像头", {
            val bundle = Bundle()
            bundle.putString("key", key)
            bundle.putInt("type", 2)
            bundle.putParcelableArrayList("cctvlist", cctvContentList)
            finish(bundle)
        }, {
            val bundle = Bundle()
            bundle.putString("key", key)
            bundle.putInt("type", 2)
            bundle.putParcelableArrayList("cctvlist", cctvContentList)
            finish(bundle)
        })
    }

    private fun initTabBar() {
        // Tabs are cleared first so that running initView again does not add them twice.
        this.requireView().findViewById<TabLayout>(R.id.switcher).removeAllTabs()
        getTabs().forEach {
            this.requireView().findViewById<TabLayout>(R.id.switcher).addTab(
                this.requireView().findViewById<TabLayout>(R.id.switcher).newTab().setText(it.name)
                    .setTag(it.type)
            )
        }
        this.requireView().findViewById<TabLayout>(R.id.switcher).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Matches on position, not on the tab tag. Position 0 shows the discovered-device
                // list, position 1 shows the manual form, and a null tab changes nothing.
                when (tab?.position) {
                    0 -> {
                        requireView().findViewById<LinearLayout>(R.id.deviceListLayout).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.loginDeviceLayout).visibility =
                            View.GONE
                    }

                    1 -> {
                        requireView().findViewById<LinearLayout>(R.id.loginDeviceLayout).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.deviceListLayout).visibility =
                            View.GONE
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    /**
     * Builds a CtvConfig from selectedId and the given values and sends it. The reply comes back
     * through onLogin. The port string must be numeric, or toInt throws.
     */
    private fun loginDevice(ip: String, port: String, loginName: String, loginPwd: String) {
        val config = CtvConfig(this.selectedId, "")
        config.ip = ip
        config.port = port.toInt()
        config.loginName = loginName
        config.loginPassWord = loginPwd
        tvDeviceInfo.deviceDataProvider.sendCtvLoginInfo(config)
    }

    /**
     * The order here fixes the tab positions that onTabSelected switches on.
     */
    private fun getTabs(): List<TabData> {
        val tabs = mutableListOf<TabData>()
        tabs.add(TabData(0, "选择设备后连接"))
        tabs.add(TabData(1, "手动填写设备信息"))
        return tabs
    }

    inner class TabData(var type: Int, var name: String) {}

    /**
     * Removes the listener so the manager stops calling a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        TVDeviceConnectManager.getInstance().removeOnCtvListener()
    }
}
