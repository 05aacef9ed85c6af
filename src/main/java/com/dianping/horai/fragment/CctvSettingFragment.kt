/*
 * Shows the cameras (CtvConfig entries) for one TV device, lets the user open CctvConnectFragment
 * for a chosen camera, and pushes the finished list to the TV. initData fills key and
 * cctvContentList from the arguments: with type 0 it takes the list passed in, and with type 1 it
 * writes the returned connection details onto the selected camera. initView uses those fields to
 * look up the device, bind the adapter and wire the push button. That button sends the template to
 * the TV, reports its id to the server through postConfig, and then closes the screen from a
 * dialog.
 */
package com.dianping.horai.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.adapter.CctvSpaceAdapter
import com.dianping.horai.base.constants.HDSettingsRefreshEvent
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.model.CtvConfig
import com.dianping.horai.base.utils.startSettingFragment
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.provider.TVDeviceConnectManager
import com.dianping.horai.provider.TVDeviceInfo
import com.dianping.model.SimpleMsg

import kotlinx.android.synthetic.main.fragment_cctv_setting_layout.*

import org.greenrobot.eventbus.EventBus

class CctvSettingFragment : HoraiBaseSettingFragment() {

    /**
     * Looks up the TV device in TVDeviceConnectManager and is passed on in every bundle this
     * screen builds.
     */
    private var key = ""
    var tvDeviceInfo : TVDeviceInfo? = null
    var cctvContentList : ArrayList<CtvConfig>? = null
    private lateinit var spaceAdapter: CctvSpaceAdapter

    override fun layout(): Int = R.layout.fragment_cctv_setting_layout

    override fun initView() {
        tvDeviceInfo = TVDeviceConnectManager.getInstance().getTVDevice(key)
        // With no device for this key, initView returns before the adapter, listeners or button
        // are set up.
        if (tvDeviceInfo == null) {
            return
        }
        spaceAdapter = CctvSpaceAdapter(cctvContentList!!)
        spaceListView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        spaceListView.adapter = spaceAdapter
        spaceAdapter.setOnItemClickListener(object : CctvSpaceAdapter.OnItemClickListener {
            override fun onClick(config: CtvConfig) {
                spaceAdapter.selectedId = config.id
                val bundle = Bundle()
                bundle.putString("key", key)
                bundle.putInt("selectedId", config.id)
                // The full list goes along with the selected id, so the next screen gets every
                // camera, not only the chosen one.
                bundle.putParcelableArrayList("cctvlist", cctvContentList)
                activity?.let{ it.startSettingFragment(CctvConnectFragment::class.java, bundle) }
            }
        })
        // The first camera, if any, starts out selected.
        cctvContentList!!.firstOrNull()?.let { spaceAdapter.selectedId = it.id }

        startConnect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                tvDeviceInfo?.let {
                    // The order matters: the temporary template takes the list first, then becomes
                    // the live template, then is sent to the TV before restoreConfig runs and its
                    // id is posted.
                    it.tvDeviceConfig.tvTempTemplateInfo.ctvConfigList = cctvContentList
                    it.tvDeviceConfig.tvTemplateInfo = it.tvDeviceConfig.tvTempTemplateInfo
                    it.deviceDataProvider.sendTemplateInfo()
                    it.restoreConfig()
                    postConfig(it.tvDeviceConfig.tvTemplateInfo.id)
                    val dialog = CommonDialog("投放成功", "您可以在电视上查看展示效果", activity!!)
                    dialog.setIgnoreButton("我知道了") {
                        dialog.dismiss()
                        finish()
                    }
                    dialog.show()

                }
            }
        })

        // This is checked once, at view setup. One camera with an empty ip disables the button,
        // while an empty list leaves it enabled.
        startConnect.isEnabled = checkAllSet()
    }

    /**
     * Returns true only if no camera has an empty ip, so an empty list counts as all set.
     */
    private fun checkAllSet(): Boolean {
        for (it in cctvContentList!!) {
            if (TextUtils.isEmpty(it.ip)) {
                return false
            }
        }

        return true
    }

    override fun initData() {
        // If there are no arguments, type is null and matches neither branch, so the list ends up
        // empty.
        val type = arguments?.getInt("type", 0)
        key = arguments?.getString("key") ?: ""
        if (type == 0) {
            cctvContentList = arguments?.getParcelableArrayList("cctvlist")
        }
        if (cctvContentList == null) {
            cctvContentList = ArrayList<CtvConfig>()
        }
        if (type == 1) {
            // Apply the connection details passed back to the selected camera
            val ip = arguments?.getString("ip") ?: ""
            val port = arguments?.getString("port") ?: ""
            val loginName = arguments?.getString("loginName") ?: ""
            val loginPwd = arguments?.getString("loginPwd") ?: ""
            // Only the first camera whose id matches the adapter's selection is updated; the loop
            // stops there.
            for (i in cctvContentList!!) {
                if (i.id == spaceAdapter.selectedId) {
                    i.ip = ip
                    i.port = port.toInt()
                    i.loginName = loginName
                    i.loginPassWord = loginPwd
                    break
                }
            }
        }

    }

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layout(), container, false)
    }

    override fun initActionBar() {
        // Both handlers do the same thing: finish with a bundle that holds only the key.
        addOperatorActionBar("配置摄像头", object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putString("key", key)
                finish(bundle)
            }
        }, object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putString("key", key)
                finish(bundle)
            }
        })
    }

    fun postConfig(configId: Long) {
        // The params are name and value pairs, in order, spread into mapiPost as varargs.
        val params = ArrayList<String>()
        with(params) {
            add("operatetype")
            add("1230")
            add("tvtmplconfigid")
            add(configId.toString())
        }
        val request = BasicMApiRequest.mapiPost("http://api.queue.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER, *params.toTypedArray())
        HoraiServiceManager.mapiService()?.exec(request, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                // The callback can arrive after the fragment has left its activity, so it does no
                // UI work in that case.
                if (activity == null || !isAdded){
                    return
                }
                // Only status code 2000 counts as success and posts a settings refresh event. Any
                // other result shows the server's errorDescription, or the fallback text if that
                // is missing.
                if (result !=null && result.statusCode == 2000){
                    EventBus.getDefault()
                            .post(HDSettingsRefreshEvent())
                }else {
                    HoraiToastUtil.showShort(activity as Activity, result?.errorDescription ?: "设置失败，请稍后重试")
                }
            }

            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                // A network failure shows the fallback message and flips switchButton's opened
                // state.
                if (activity == null || !isAdded) {
                    return
                }
                HoraiToastUtil.showShort(activity as Activity, "设置失败，请稍后重试")
                switchButton.isOpened = !switchButton.isOpened
            }
        })
        addAutoAbortRequest(request)
    }
}
