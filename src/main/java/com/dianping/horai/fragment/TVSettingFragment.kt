/*
 * Shows a settings screen that lists up to five TV devices of two kinds and lets the user connect,
 * disconnect and configure each one. refreshData rebuilds one mixed list, tvConfigList, from
 * TVConnectAdapterManager and redraws TVSettingAdapter with it. It runs when the view is created,
 * on resume, on connect and disconnect callbacks, on TVData events and after a RESULT_OK return
 * for REQUEST_CODE. Row clicks arrive through two listeners. One handles type-0 entries, which are
 * identified by a string key. The other handles type-1 entries, which arrive as TVConnectInfo
 * objects. Most changes to a TVConnectInfo are copied to every connected entry with the same
 * tvmodel, saved with save2File and sent to the TV, and then the adapter is redrawn.
 */
package com.dianping.horai.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.adapter.TVSettingAdapter
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.constants.HDSettingsRefreshEvent
import com.dianping.horai.base.constants.TVData
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.utils.getUriScheme
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.startSettingFragment
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.hasDPContent
import com.dianping.horai.common.getQueueRecommand
import com.dianping.horai.common.R
import com.dianping.horai.localconnect.LocalConnectManager
import com.dianping.horai.localconnect.core.OnConnectListener
import com.dianping.horai.old.TVConnectInfo
import com.dianping.horai.old.tvconnect.TVConnectManager
import com.dianping.horai.provider.TVConnectAdapterManager
import com.dianping.horai.provider.TVDeviceConnectManager
import com.dianping.horai.view.SwitchView
import com.dianping.horai.view.TVSettingConfigDialog
import com.dianping.model.SimpleMsg

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers itself with LocalConnectManager under the fixed name "TVSettingFragment". The same
 * name is used again in onResume, and onStop removes it.
 */
class TVSettingFragment : HoraiBaseFragment(), OnConnectListener {

    /**
     * Receives tvConfigList and both click listeners in onBaseViewCreated. Every later redraw goes
     * through notifyDataSetChanged on this adapter.
     */
    var tvConfigAdapter = TVSettingAdapter()

    /**
     * Request code for the tvconnect and tvsettingtips screens. onActivityResult rebuilds the list
     * only when this code comes back with RESULT_OK.
     */
    val REQUEST_CODE = 256

    override fun initActionBar() {
       addActionBar("电视连接与播放设置")
    }

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tv_setting_layout, container, false)
    }

    /**
     * The listeners and list are set on the adapter before it is attached, and only then does
     * refreshData fill it. The last-connected section is always hidden here.
     */
    override fun onBaseViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onBaseViewCreated(view, savedInstanceState)

        // The add row opens the connect screen with an empty key.
        getView()!!.findViewById<RelativeLayout>(R.id.addNewTv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                addNewTv("")
            }
        })

        tvConfigAdapter.onItemClickListener = onItemClickListener
        tvConfigAdapter.onItemClickOldListener = onItemClickOldListener
        tvConfigAdapter.tvInfos = tvConfigList
        getView()!!.findViewById<RecyclerView>(R.id.tvConfigs).adapter = tvConfigAdapter
        refreshData()
        hideLastLayout()
        LogView(this, pageId)

        //注册连接状态回调
        LocalConnectManager.getInstance().registerConnectListener("TVSettingFragment", this)
    }

    /**
     * Connect and disconnect both rebuild the list, so the connected state and the add row follow
     * the device. Connect errors are ignored.
     */
    override fun onConnect(uuid: String?) {
        refreshData()
    }

    override fun onConnectError(uuid: String?, msg: String?) {

    }

    override fun onDisConnect(uuid: String?) {
        refreshData()
    }

    private fun hideLastLayout(){
        getView()!!.findViewById<LinearLayout>(R.id.lastConnectedLayout).visibility = View.GONE
    }


    /**
     * Fixed page identifier passed to LogView and LogClick.
     */
    val pageId: String
        get() = "c_h72svvg2"

    /**
     * Registers again on each resume because onStop unregisters the listener. Refreshing here also
     * picks up changes made on screens opened without a result code.
     */
    override fun onResume() {
        super.onResume()
        LocalConnectManager.getInstance().registerConnectListener("TVSettingFragment", this)
        refreshData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshData()
        }
    }

    /**
     * Rebuilds tvConfigList from scratch. It returns at once when the fragment is not attached,
     * because it reads views through getView()!!.
     */
    fun refreshData(){
        if(!isAdded){
            return
        }
        // Clearing first means that when there is no device set the list stays empty, which hides
        // the connected header and shows the add row.
        tvConfigList.clear()

        //查看TVDevice是否有数据
        if(TVDeviceConnectManager.getInstance().devices != null){
            // index counts every non-null map entry of any type, so default names follow map
            // order. For example, three unnamed connected entries become the prefix plus 1, 2 and
            // 3.
            var hasDPContent = hasDPContent()
            var shopRecommandInfo = getQueueRecommand()
            var index:Int = 1;
            // Each map value carries a type. Type 0 holds a deviceInfo wrapper and type 1 holds a
            // TVConnectInfo. Other types add no row but still advance index.
            TVConnectAdapterManager.getInstance().list.forEach { (key, value) ->
                value?.let {
                    if(value.type == 0){
                        value.deviceInfo?.let {
                            // Only connected devices get a default name or a restoreConfig call.
                            // Disconnected ones are listed as they are.
                            if(it.deviceInfo.isConnected){
                                if(TextUtils.isEmpty(it.deviceInfo.deviceName)){
                                    it.deviceInfo.deviceName = "电视设备"+index
                                }
                                // A name that does not start with the default prefix counts as
                                // user-set, so restoreConfig is called for it.
                                if(!it.deviceInfo.deviceName.startsWith("电视设备") && !TextUtils.isEmpty(it.deviceInfo.deviceName)){
                                    it.restoreConfig()
                                }
                            }
                            tvConfigList.add(it)
                        }
                    }else if(value.type == 1){
                        value.tvConnectInfo?.let {
                            if(it.isConnected){
                                if(TextUtils.isEmpty(it.tvName)){
                                    it.tvName = "电视设备"+index
                                }
                                // For type 1, the second check tests that tvmodel, not tvName, is
                                // non-empty.
                                if(!it.tvName.startsWith("电视设备") && !TextUtils.isEmpty(it.tvmodel)){
                                    it.restoreConfig()
                                    // Appends the shop recommendation text to tips. The contains
                                    // check stops it being appended again on each refresh, and
                                    // nothing is appended when tips or the recommendation is
                                    // empty.
                                    if(!TextUtils.isEmpty(it.tips) && !TextUtils.isEmpty(shopRecommandInfo) && !it.tips.contains(shopRecommandInfo)){
                                        it.tips = it.tips + shopRecommandInfo
                                    }
                                }
                                // When the shop's open flag is 0, every connected type-1 TV has
                                // its QR code turned off and saved, which keeps it in line with
                                // the shop setting.
                                if(ShopConfigManager.getInstance().infoDetail!!.open == 0){
                                    it.isQRCodeOpen = false
                                    it.save2File(activity)
                                }
                            }
                            tvConfigList.add(it)
                        }
                    }
                    // Set inside the loop, so it keeps its old value when the map is empty.
                    tvConfigAdapter.hideDPContent = !hasDPContent
                    index++
                }
            }
        }
        // The connected header shows only when at least one row is listed.
        if(tvConfigList.size>0){
            getView()!!.findViewById<TextView>(R.id.connectedTV).visibility = View.VISIBLE
        }else{
            getView()!!.findViewById<TextView>(R.id.connectedTV).visibility = View.GONE
        }
        // The add row hides once five rows exist. For example, four rows show it and five rows
        // hide it.
        if(tvConfigList.size < 5){
            getView()!!.findViewById<RelativeLayout>(R.id.addNewTv).visibility = View.VISIBLE
        }else{
            getView()!!.findViewById<RelativeLayout>(R.id.addNewTv).visibility = View.GONE
        }
        tvConfigAdapter.notifyDataSetChanged()

    }
    /**
     * Opens the tvconnect screen through the app URI scheme, passing address under "key". It is
     * started without a request code, so the list updates through onResume or the connect
     * callbacks rather than onActivityResult.
     */
    fun addNewTv(address: String){
        if(activity == null || activity!!.isFinishing || !isAdded){
            return
        }
        // Shows the limit toast and stops when tvConfigList holds more than five entries.
        if(tvConfigList.size > 5){
            HoraiToastUtil.showShort(activity!!,
                    "最多可添加5个电视设备")
            return
        }

        var uri = Uri.parse(getUriScheme()+"tvconnect");
        var intent = Intent(Intent.ACTION_VIEW, uri)
        intent.putExtra("key",address)
        activity?.startActivity(intent)
    }

    /**
     * Holds a mix of deviceInfo wrappers and TVConnectInfo objects, typed Any because both kinds
     * share one adapter. Only refreshData fills it.
     */
    private var tvConfigList: MutableList<Any> = ArrayList()

    /**
     * Handles type-1 rows. Most actions call isNotSupportNetty first and stop when it returns
     * true.
     */
    private val onItemClickOldListener = object : TVSettingAdapter.OnItemClickOldListener {
        override fun onTips(tvConnectInfo: TVConnectInfo) {
            if(isNotSupportNetty(tvConnectInfo)){
                return
            }
            // Opens the tips editor with the name, address and current tips. A RESULT_OK return
            // rebuilds the list.
            var uri = Uri.parse(getUriScheme()+"tvsettingtips");
            var intent = Intent(Intent.ACTION_VIEW, uri)
            intent.putExtra("tvName",tvConnectInfo.tvName)
            intent.putExtra("tvIp",tvConnectInfo.address)
            intent.putExtra("tips",tvConnectInfo.tips)
            startActivityForResult(intent,REQUEST_CODE)
        }

        // Opens tvconnect for an existing TV, identified by tvName and tvIp instead of a key.
        override fun onItemClick(tvConnectInfo: TVConnectInfo) {
            if(activity == null || activity!!.isFinishing || !isAdded){
                return
            }
            var uri = Uri.parse(getUriScheme()+"tvconnect");
            var intent = Intent(Intent.ACTION_VIEW, uri)
            intent.putExtra("tvName",tvConnectInfo.tvName)
            intent.putExtra("tvIp",tvConnectInfo.address)
            startActivityForResult(intent,REQUEST_CODE)
        }

        override fun onAdd() {
            addNewTv("")

        }

        // Only a connected TV is disconnected. isDoDisConnect is set before disConnect is called,
        // and the list is rebuilt right after.
        override fun onDel(tvConnectInfo: TVConnectInfo) {
            if(activity == null || activity!!.isFinishing || !isAdded){
                return
            }
            if (tvConnectInfo.isConnected){
                tvConnectInfo.isDoDisConnect = true
                tvConnectInfo.disConnect(tvConnectInfo.address)
                refreshData()
            }
        }

        // While DP content is on, no dialog opens and orientation 0 is the only value allowed. For
        // example, orientation 1 becomes 0 and is sent and saved if the TV is connected, and then
        // the portrait toast shows.
        override fun onConfig(tvConnectInfo: TVConnectInfo) {
            if(isNotSupportNetty(tvConnectInfo)){
                return
            }
            if(tvConnectInfo.isOpenDPContent){
                if(tvConnectInfo.orientation != 0){
                    tvConnectInfo.orientation = 0
                    if(tvConnectInfo.isConnected){
                        tvConnectInfo.sendConfig(0.toString())
                        tvConnectInfo.save2File(activity)
                    }
                }
                HoraiToastUtil.showShort(activity,
                        "优质内容暂不支持竖屏")
                return
            }
            var tvSettingConfigDialog = TVSettingConfigDialog(activity, R.style.MatchWidDialog)
            tvSettingConfigDialog.orientation = tvConnectInfo.orientation
            tvSettingConfigDialog.listener = object : TVSettingConfigDialog.OnDismissListener{
                override fun onDismiss() {
                }

                // Stores the chosen orientation on this TV, then checkUpdateConfig copies, saves
                // and sends it to every connected TV with the same tvmodel. A connected TV is
                // therefore sent and saved again here.
                override fun onConfirm(orientation: Int) {
                    tvConnectInfo.orientation = orientation
                    checkUpdateConfig(tvConnectInfo, orientation)
                    if (tvConnectInfo.isConnected) {
                        tvConnectInfo.sendConfig(orientation.toString())
                        tvConnectInfo.save2File(activity)
                    }
                    tvConfigAdapter.notifyDataSetChanged()
                }
            }
            tvSettingConfigDialog.show()
        }

        // Font size needs versionCode 2300 or higher. For example, 2299 shows the upgrade toast.
        // The font screen receives the address as "key" with deviceType 1.
        override fun onFontSize(tvConnectInfo: TVConnectInfo) {
            if(isNotSupportNetty(tvConnectInfo)){
                return
            }
            if(tvConnectInfo.versionCode < 2300){
                HoraiToastUtil.showShort(activity,
                        "排队TV版本过低，请升级")
                return
            }
            var bundle = Bundle()
            bundle.putString("key", tvConnectInfo.address)
            bundle.putInt("deviceType", 1)
            activity?.let { it.startSettingFragment(TVSettingFontSizeFragment::class.java, bundle) }
        }

        // Uses the same 2300 version check as font size. The play-content screen is opened by name
        // with the address as an extra.
        override fun onPlayContentSetting(tvConnectInfo: TVConnectInfo) {
            if(isNotSupportNetty(tvConnectInfo)){
                return
            }
            if(tvConnectInfo.versionCode < 2300){
                HoraiToastUtil.showShort(activity,
                        "排队TV版本过低，请升级")
                return
            }

            var intent = Intent();
            intent.putExtra("address", tvConnectInfo.address)
            activity?.let { it.startActivity(intent, "tvsettingplaycontents") }


        }

        // Each rejected check resets the switchDP view to closed, so the switch does not stay on
        // for a change that was not applied. The checks run in this order: netty support,
        // checkFreeLogin, version below 2100, then orientation other than 0.
        override fun onSwitchDP(tvConnectInfo: TVConnectInfo, isOpen:Boolean) {
            if(isNotSupportNetty(tvConnectInfo)){
                getView()!!.findViewById<SwitchView>(R.id.switchDP).isOpened = false
                return
            }
            if(HoraiAccountManager.getInstance().checkFreeLogin(activity)){
                getView()!!.findViewById<SwitchView>(R.id.switchDP).isOpened = false
                return
            }
            if(checkVersionCode(tvConnectInfo.versionCode)){
                getView()!!.findViewById<SwitchView>(R.id.switchDP).isOpened = false
                return
            }
            // The click is logged only after the first three checks pass, so toggles rejected by
            // those checks are not logged.
            if(isOpen){
                LogClick(this, pageId, "b_rtz1xopq")
            }else{
                LogClick(this, pageId, "b_v25ndqir")
            }
            if(tvConnectInfo.orientation != 0){
                getView()!!.findViewById<SwitchView>(R.id.switchDP).isOpened = false
                HoraiToastUtil.showShort(activity,
                        "优质内容暂不支持竖屏")
                return
            }
            // The flag is set on this TV, copied to connected TVs with the same tvmodel and saved.
            // The recommendation is sent only if hasDPContent reports content. Otherwise a toast
            // shows and nothing is sent, but the flag stays saved.
            tvConnectInfo.isOpenDPContent = isOpen

            checkUpdateDPContent(tvConnectInfo, isOpen)
            tvConnectInfo.save2File(activity)
            tvConfigAdapter.notifyDataSetChanged()

            //有优质内容时通知到TV
            val json = myGson().toJson(ShopConfigManager.getInstance().shopRecommandInfo)
            if(hasDPContent()){
                tvConnectInfo.sendRecommand(tvConnectInfo.isOpenDPContent, json, ShopConfigManager.getInstance().infoDetail.url)
            }else{
                HoraiToastUtil.showShort(activity, "无优质内容")
            }
        }

        // Turning the QR code off is handled locally: the flag is cleared, copied to same-model
        // TVs, saved, and an empty QR config is sent, with no server request. Turning it on first
        // posts the shop open status and changes the TV only on success.
        override fun onSwitch(tvConnectInfo: TVConnectInfo, isOpen: Boolean) {
            if(isNotSupportNetty(tvConnectInfo)){
                getView()!!.findViewById<SwitchView>(R.id.switchButton).isOpened = false
                return
            }
            if(HoraiAccountManager.getInstance().checkFreeLogin(activity)){
                getView()!!.findViewById<SwitchView>(R.id.switchButton).isOpened = false
                return
            }
            if(!isOpen){
                tvConnectInfo.isQRCodeOpen = false
                checkUpdateQRCode(tvConnectInfo, isOpen)
                tvConnectInfo.save2File(activity)
                tvConnectInfo.sendQRCodeConfig("")
                tvConfigAdapter.notifyDataSetChanged()
                return
            }

            showProgressDialog("打开中，请稍后...")
            // name-value pairs for the post. Only isOpen true reaches this point, so status is
            // always 1 here.
            val body = arrayOf(
                    "status", if (isOpen) "1" else "0"
            )
            var request = BasicMApiRequest.mapiPost(
                    "http://mapi.dianping.com/mapi/queue/updateshopopenstatus.oqw",
                    OQWResponse.DECODER,
                    *body
            )
            // Both callbacks return early once the fragment has no activity or is detached, so no
            // view or toast is touched after the screen is gone.
            HoraiServiceManager.mapiService()?.exec(request, object : ModelRequestHandler<OQWResponse>() {
                override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                    if (activity == null || !isAdded) {  //  activity已经结束
                        return
                    }
                    dismissProgressDialog()
                    // Only statusCode 2000 counts as success. Any other result, including null,
                    // shows the server's errorDescription or a default failure message.
                    if (result != null && result.statusCode == 2000) {
                        // The shop open flag is read from the current switchButton state, then
                        // saved and announced with HDSettingsRefreshEvent before the TV receives
                        // the shop url as its QR config.
                        ShopConfigManager.getInstance().infoDetail!!.open = if(getView()!!.findViewById<SwitchView>(R.id.switchButton).isOpened) 1 else 0
                        ShopConfigManager.getInstance().resaveShopConfig()
                        EventBus.getDefault().post(HDSettingsRefreshEvent())
                        tvConnectInfo.isQRCodeOpen = isOpen
                        checkUpdateQRCode(tvConnectInfo, isOpen)
                        tvConnectInfo.sendQRCodeConfig(if(isOpen) ShopConfigManager.getInstance().infoDetail!!.url else "")
                        tvConnectInfo.save2File(activity)
                        tvConfigAdapter.notifyDataSetChanged()
                    } else {
                        HoraiToastUtil.showShort(activity!!, result?.errorDescription ?: "打开失败，请稍后重试")
                    }
                }

                // On a failed request the switch is turned back off and a failure toast is shown.
                override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                    if (activity == null || !isAdded) {  //  activity已经结束
                        return
                    }

                    dismissProgressDialog()
                    getView()!!.findViewById<SwitchView>(R.id.switchButton).isOpened = false
                    HoraiToastUtil.showShort(activity,
                            "打开失败，请稍后重试")
                    getView()!!.findViewById<SwitchView>(R.id.switchButton).isOpened = false
                }
            })

            addAutoAbortRequest(request)

        }

        // Sends nothing to the TV. The call flag is written only to connected TVConnectManager
        // entries whose tvmodel matches.
        override fun onSwitchCall(tvConnectInfo: TVConnectInfo, isOpneCall: Boolean) {
            checkUpdateCallContent(tvConnectInfo, isOpneCall)
        }

    }

     /**
      * Returns true, after showing a toast, when versionCode is below 2100. For example, 2099 is
      * rejected and 2100 passes. A true result tells the caller to stop.
      */
     fun checkVersionCode(versionCode:Int):Boolean{
        if(versionCode < 2100){
            HoraiToastUtil.showShort(activity,
                    "排队TV版本过低，请升级")
            return true
        }
        return false
    }
    /**
     * The checkUpdate methods share one pattern. They walk TVConnectManager's tvConnectInfos, skip
     * null or disconnected entries, and for each entry whose tvmodel equals tvInfo's they set the
     * field and save. Because TextUtils.equals is used, two null models count as a match.
     */
    fun checkUpdateDPContent(tvInfo: TVConnectInfo, isOpen: Boolean){
        TVConnectManager.getInstance().tvConnectInfos.forEach { (key, value) ->
            value?.let {
                if(it.isConnected && TextUtils.equals(tvInfo.tvmodel, value.tvmodel)){
                    it.isOpenDPContent = isOpen
                    it.save2File(activity)
                }
            }
        }
    }

    fun checkUpdateCallContent(tvInfo: TVConnectInfo, isTvCall: Boolean){
        TVConnectManager.getInstance().tvConnectInfos.forEach { (key, value) ->
            value?.let {
                if(it.isConnected && TextUtils.equals(tvInfo.tvmodel, value.tvmodel)){
                    it.isTvCall = isTvCall
                    it.save2File(activity)
                }
            }
        }
    }

    fun checkUpdateQRCode(tvInfo: TVConnectInfo, isQRCodeOpen: Boolean){
        TVConnectManager.getInstance().tvConnectInfos.forEach { (key, value) ->
            value?.let {
                if(it.isConnected && TextUtils.equals(tvInfo.tvmodel, value.tvmodel)){
                    it.isQRCodeOpen = isQRCodeOpen
                    it.save2File(activity)
                }
            }
        }
    }

    /**
     * Unlike the other checkUpdate methods, this one also sends the orientation to each matching
     * TV, after saving it.
     */
    fun checkUpdateConfig(tvInfo: TVConnectInfo, orientation: Int){
        TVConnectManager.getInstance().tvConnectInfos.forEach { (key, value) ->
            value?.let {
                if(it.isConnected && TextUtils.equals(tvInfo.tvmodel, value.tvmodel)){
                    it.orientation = orientation
                    it.save2File(activity)
                    it.sendConfig(orientation.toString())
                }
            }
        }
    }

    /**
     * Returns true, meaning the caller should stop, when the activity is finishing or the fragment
     * is detached. It also returns true, after an upgrade toast, when the TV lacks netty support.
     */
    fun isNotSupportNetty(tvInfo:TVConnectInfo):Boolean{
        val activity = activity ?: return false
        if(activity.isFinishing || !isAdded){
            return true
        }
        if(!tvInfo.isSupportNetty){
            HoraiToastUtil.showShort(activity,
                    "排队TV版本过低，请升级")
            return true
        }
        return false
    }

    /**
     * Handles type-0 rows. Each row is identified by a string key, which is looked up with
     * TVDeviceConnectManager.getTVDevice.
     */
    private val onItemClickListener = object : TVSettingAdapter.OnItemClickListener {
        override fun onContent(key: String) {
            var bundle = Bundle()
            bundle.putString("key", key)
            activity?.let { it.startSettingFragment(TVTemplateContentFragment::class.java, bundle) }

        }

        // Opens the same tvconnect screen as type 1 does, but passes the key and deviceType 0
        // instead of an address.
        override fun onItemClick(key: String, deviceName: String?) {
            if(activity == null || activity!!.isFinishing || !isAdded){
                return
            }
            var uri = Uri.parse(getUriScheme()+"tvconnect");
            var intent = Intent(Intent.ACTION_VIEW, uri)
            intent.putExtra("tvName",deviceName)
            intent.putExtra("key",key)
            intent.putExtra("deviceType", 0)
            startActivityForResult(intent,REQUEST_CODE)
        }

        override fun onAdd(key: String) {
            addNewTv(key)

        }

        // Marks the device disconnected before asking its data provider to disconnect, then
        // rebuilds the list. Rows that are already disconnected are left alone.
        override fun onDel(key: String, isConnected: Boolean) {
            if(activity == null || activity!!.isFinishing || !isAdded){
                return
            }
            if (isConnected){
                val tvDevice = TVDeviceConnectManager.getInstance().getTVDevice(key)
                tvDevice.deviceInfo.isConnected = false
                tvDevice.deviceDataProvider.disConnect()
                refreshData()
            }
        }

        // Unlike type 1, there is no DP-content check here. The confirmed orientation is stored in
        // tvDeviceConfig and sent with sendTVConfig.
        override fun onOrientationConfig(key: String) {
            val tvDevice = TVDeviceConnectManager.getInstance().getTVDevice(key)
            val deviceConfig = tvDevice.tvDeviceConfig
            var orientation = deviceConfig.orientation
            var tvSettingConfigDialog = TVSettingConfigDialog(activity, R.style.MatchWidDialog)
            tvSettingConfigDialog.orientation = orientation
            tvSettingConfigDialog.listener = object : TVSettingConfigDialog.OnDismissListener{
                override fun onDismiss() {
                }

                override fun onConfirm(orientation: Int) {
                    tvDevice.tvDeviceConfig.orientation = orientation
                    tvDevice.deviceDataProvider.sendTVConfig()
                    tvConfigAdapter.notifyDataSetChanged()
                }
            }
            tvSettingConfigDialog.show()
        }

        // versionCode is not checked for type 0. The font screen receives the key with deviceType
        // 0.
        override fun onFontSize(key: String, versionCode: Int) {
            var bundle = Bundle()
            bundle.putString("key", key)
            bundle.putInt("deviceType", 0)
            activity?.let { it.startSettingFragment(TVSettingFontSizeFragment::class.java, bundle) }
        }

        // Sets the call flag in the device config, then calls restoreConfig. The list is not
        // redrawn.
        override fun onSwitchCall(key: String, isOpen: Boolean) {
            val tvDevice = TVDeviceConnectManager.getInstance().getTVDevice(key)
            val deviceConfig = tvDevice.tvDeviceConfig
            deviceConfig.isTvCall = isOpen
            tvDevice.restoreConfig()
        }
    }

    /**
     * Every EventBus event posted to this subscriber arrives here on the main thread, but only a
     * TVData event rebuilds the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Any) {
        if (event is TVData) {
            refreshData()
        }
    }

    /**
     * Any exception thrown while unregistering is printed and ignored, so onStop always completes.
     * onResume registers the connect listener again.
     */
    override fun onStop() {
        super.onStop()
        try {
            //取消注册
            EventBus.getDefault().unregister(this)
            LocalConnectManager.getInstance().unregisterConnectLister("TVSettingFragment")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
