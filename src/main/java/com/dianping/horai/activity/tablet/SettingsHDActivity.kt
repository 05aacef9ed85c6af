/*
 * Runs the tablet settings screen: a left-hand menu of rows and a single container on the right.
 * That container holds every settings fragment at once, and only the chosen one is visible.
 * fragmentMapping ties each row id to a fragment, a title, finish and cancel flags and an optional
 * custom action-bar layout. transactFragment reads that entry to show one fragment, hide the rest,
 * restyle the menu through activateStyle and rewrite the action bar. currentFragmentIndex is the
 * shared state: activateStyle reads it as the previous selection, and the finish and cancel
 * buttons use it to decide what to do. The update* methods rebuild row summary texts from
 * ConfigManager and FreeLoginManager, in onCreate and again when EventBus events or printer
 * broadcasts arrive between onStart and onStop.
 */
package com.dianping.horai.activity.tablet

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.ActionBar
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.constants.EventData
import com.dianping.horai.constants.TVData
import com.dianping.horai.fragment.AboutFragment
import com.dianping.horai.fragment.BroadcastListFragment
import com.dianping.horai.fragment.CallModeFragment
import com.dianping.horai.fragment.CallNumModeFragment
import com.dianping.horai.fragment.ConnectTvFragment
import com.dianping.horai.fragment.PromotionListFragment
import com.dianping.horai.fragment.CustomAudioFragment
import com.dianping.horai.fragment.CustomPromptFragment
import com.dianping.horai.fragment.DPEntranceFragment
import com.dianping.horai.fragment.PageModeFragment
import com.dianping.horai.fragment.TableTypeAddFragment
import com.dianping.horai.fragment.TableTypeListFragment
import com.dianping.horai.fragment.UserHelpFragment
import com.dianping.horai.fragment.WaitTimeFragment
import com.dianping.horai.fragment.WxappSwitchFragment
import com.dianping.horai.manager.config.ConfigManager
import com.dianping.horai.manager.redpoint.RedPointManager
import com.dianping.horai.printer.CommonPrinter
import com.dianping.horai.printer.fragment.PrinterConnectFragment
import com.dianping.horai.service.SocketConnectHelper
import com.dianping.horai.utils.AppUpdateManager
import com.dianping.horai.base.utils.BroadcastUtils
import com.dianping.horai.utils.FreeLoginManager
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.utils.app
import com.dianping.horai.base.utils.getScreenConfig
import com.dianping.horai.login.commonLogin
import com.dianping.horai.utils.getCallNumModeText
import com.dianping.horai.utils.getCustomAudioText
import com.dianping.horai.utils.getPageModeText
import com.dianping.horai.view.CommonDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingsHDActivity : BaseHoraiActivity() {
    /**
     * Row id of the selected entry, starting at the table-settings row that onCreate shows first.
     * activateStyle must read it before transactFragment overwrites it, because it un-highlights
     * the row stored here.
     */
    var currentFragmentIndex = R.id.tableSettingHotspot

    /**
     * Keyed by view id and filled once in init. HashMap iteration order is unspecified, but
     * transactFragment treats each key on its own, so order does not change the result. The
     * editTableTypeButton key is not a menu row; within this class it is reached only through the
     * tablet_type_refresh event.
     */
    var fragmentMapping: HashMap<Int, FragmentBundles> = HashMap()
    /**
     * title goes into fragmentTitle; hasFinishButton and hasCancelButton switch the matching
     * action-bar buttons between VISIBLE and GONE. customResId 0 means no custom action-bar view;
     * any other value is a layout inflated into customLayout, which only the coupon entry uses.
     */
    inner class FragmentBundles(val title:String, val fragment:Fragment, val hasFinishButton:Boolean = false, val hasCancelButton:Boolean = false, val customResId:Int = 0)

    /**
     * Released in onDestroy before the base class tears down.
     */
    internal var updateMgr : AppUpdateManager = AppUpdateManager();

    /**
     * Each fragment is created once with the activity, and the same instance is both added in
     * initFragment and stored in fragmentMapping. Switching rows hides and shows these instances
     * instead of replacing them, so a fragment keeps its state while another one is on screen.
     */
    private val pageModeFragment      = PageModeFragment()
    private val tableTypeListFragment = TableTypeListFragment()
    private val tableTypeAddFragment  = TableTypeAddFragment()
    private val aboutUsFragment       = AboutFragment()
    private val printConnectFragment  = PrinterConnectFragment()
    private val dpEntranceFragment    = DPEntranceFragment()
    private val wxappSwitchFragment   = WxappSwitchFragment()
    private val userHelpFragment      = UserHelpFragment()
    private val customPromptFragment  = CustomPromptFragment()
    private val waitTimeFragment      = WaitTimeFragment()
    private val broadcastListFragment = BroadcastListFragment()
    private val callNumModeFragment   = CallNumModeFragment()
    private val callTimeModeFragment  = CallModeFragment()
    private val callTVConnectFragment = ConnectTvFragment()
    private val customAudioFragment   = CustomAudioFragment()
    private val couponListFragment    = PromotionListFragment()
    /**
     * Property initializers and init blocks run in declaration order, so this block must stay
     * below the fragment fields or it would store nulls. Three entries set hasFinishButton: the
     * table-type editor, page mode and custom prompt. These are the same three cases the finish
     * button handles in initEvent. Only the editor also gets a cancel button, and only the coupon
     * entry gets a custom layout.
     */
    init {
        fragmentMapping[R.id.tableSettingHotspot]     = FragmentBundles("桌型设置"             ,tableTypeListFragment  )
        fragmentMapping[R.id.editTableTypeButton]     = FragmentBundles("设置桌型"             ,tableTypeAddFragment,true,true)
        fragmentMapping[R.id.dpEntranceHotspot]       = FragmentBundles("美团点评排队入口"      ,dpEntranceFragment     )
        fragmentMapping[R.id.pageModeHotspot]         = FragmentBundles("界面模式"             ,pageModeFragment,true)
        fragmentMapping[R.id.aboutUsHotspot]          = FragmentBundles("关于我们"             ,aboutUsFragment        )
        fragmentMapping[R.id.blueToothHotspot]        = FragmentBundles("蓝牙打印机设置"        ,printConnectFragment   )
        fragmentMapping[R.id.wxappSwitchHotspot]      = FragmentBundles("扫码取号"             ,wxappSwitchFragment    )
        fragmentMapping[R.id.userHelpHotspot]         = FragmentBundles("使用帮助"             ,userHelpFragment       )
        fragmentMapping[R.id.customPromptHotspot]     = FragmentBundles("自定义提示语"          ,customPromptFragment,true  )
        fragmentMapping[R.id.waitTimeHotspot]         = FragmentBundles("展示等位时长"          ,waitTimeFragment       )
        fragmentMapping[R.id.broadcastHotspot]        = FragmentBundles("门店广播"             ,broadcastListFragment       )
        fragmentMapping[R.id.callnumModeHotspot]      = FragmentBundles("取号模式"             ,callNumModeFragment   )
        fragmentMapping[R.id.callTimeModeHotspot]     = FragmentBundles("叫号模式"             ,callTimeModeFragment        )
        fragmentMapping[R.id.tvConnectHotspot]        = FragmentBundles("连接美团排队TV版"      ,callTVConnectFragment        )
        fragmentMapping[R.id.couponHotspot]           = FragmentBundles("排队优惠设置"          ,couponListFragment,false,false,R.layout.actionbar_coupon_view        )
        fragmentMapping[R.id.customAudioHotspot]      = FragmentBundles("自定义语音包"          ,customAudioFragment        )
    }

    /**
     * Both printer actions lead to the same refresh, because updateBluetoothConnect asks
     * CommonPrinter for the current state rather than trusting the action. The isFinishing check
     * skips view updates once the activity is closing.
     */
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!isFinishing) {
                if (intent.action == "com.horai.PRINTER_CONNECTED") {
                    updateBluetoothConnect()
                } else if (intent.action == "com.horai.PRINTER_DISCONNECTED") {
                    updateBluetoothConnect()
                }
            }
        }
    }

    /**
     * Adds all sixteen fragments to the same container in one transaction, so they are all
     * attached and stacked until transactFragment hides them. Any fragment added to
     * fragmentMapping must also be added here; otherwise hide and show would act on a fragment
     * that is not in the container.
     */
    private fun initFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fragmentContainer, tableTypeListFragment  )
        transaction.add(R.id.fragmentContainer, pageModeFragment       )
        transaction.add(R.id.fragmentContainer, dpEntranceFragment     )
        transaction.add(R.id.fragmentContainer, tableTypeAddFragment   )
        transaction.add(R.id.fragmentContainer, aboutUsFragment        )
        transaction.add(R.id.fragmentContainer, printConnectFragment   )
        transaction.add(R.id.fragmentContainer, wxappSwitchFragment    )
        transaction.add(R.id.fragmentContainer, userHelpFragment       )
        transaction.add(R.id.fragmentContainer, customPromptFragment   )
        transaction.add(R.id.fragmentContainer, waitTimeFragment       )
        transaction.add(R.id.fragmentContainer, broadcastListFragment )
        transaction.add(R.id.fragmentContainer, callNumModeFragment    )
        transaction.add(R.id.fragmentContainer, callTimeModeFragment   )
        transaction.add(R.id.fragmentContainer, callTVConnectFragment  )
        transaction.add(R.id.fragmentContainer, customAudioFragment )
        transaction.add(R.id.fragmentContainer, couponListFragment )
        transaction.commit()
    }

    /**
     * The order matters. The layout must exist before any findViewById. The action bar is set up
     * before the first transactFragment, which writes the title and button visibility. The
     * summaries are filled in last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every findViewById in the methods called below depends on this layout being set first.
        setContentView(R.layout.activity_settings_hd)

        initView()
        initBlueTooth()
        initActionBar()
        // initFragment and transactFragment each commit their own transaction. FragmentManager
        // runs committed transactions in commit order, so the hide and show calls apply to
        // fragments that have already been added.
        initFragment()
        // currentFragmentIndex already equals this id, so activateStyle un-highlights and then
        // highlights the same row, which leaves it highlighted.
        transactFragment(R.id.tableSettingHotspot)
        // Row click listeners are attached after the first fragment is shown, so no click can run
        // transactFragment before the container is set up.
        initEvent()
        updateBluetoothConnect()
        updateWxappSwitch()
        updateDpOpen()
        updateCustomPrompt()
        updateWaitTime()
        updateCallTime()
        updateBroadcast()
        updateCustomAudio()
        updateCouponAudio()
    }

    /**
     * When the device cannot connect to a printer, the row and its bottom divider are set to GONE.
     * activateBluetooth and unActivateBluetooth check the same condition so they never touch the
     * hidden row.
     */
    private fun initBlueTooth() {
        if(CommonPrinter.isSupportConnectPrinter()){
            findViewById<RelativeLayout>(R.id.blueToothHotspot).visibility = View.VISIBLE
            findViewById<View>(R.id.divideLineBlueToothBottom).visibility = View.VISIBLE
        }else{
            findViewById<RelativeLayout>(R.id.blueToothHotspot).visibility = View.GONE
            findViewById<View>(R.id.divideLineBlueToothBottom).visibility = View.GONE
        }
    }

    /**
     * Registration is paired with onStop. While the activity is stopped, this activity receives
     * neither EventBus posts nor printer broadcasts. Summaries changed in that time are not
     * redrawn by those paths; onResume refreshes only the TV status and the red points.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        BroadcastUtils.registerBroadcast(this,bluetoothReceiver,"com.horai.PRINTER_CONNECTED", "com.horai.PRINTER_DISCONNECTED")
    }

    /**
     * Runs on every return to the foreground. It re-reads the TV connection flag, hides the TV row
     * during free login and redraws both red points, since these can change while another screen
     * is open.
     */
    override fun onResume() {
        super.onResume()
        updateTVStatus()
        if(FreeLoginManager.isFreeLogged()){
            findViewById<LinearLayout>(R.id.tvConnectHotspot).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.tvConnectHotspot).visibility = View.VISIBLE
        }
        refreshNewPoint("update")
        refreshNewPoint("userHelp")
    }

    /**
     * Undoes both registrations made in onStart.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(bluetoothReceiver)
    }


    /**
     * Single subscriber for every event type, delivered on the main thread so it can touch views
     * directly. EventData and TVData are checked by type. Everything else is compared with ==
     * against string names, so a plain String post such as update_wait_time refreshes one summary,
     * and unknown events fall through unhandled. An EventData never reaches the string branches,
     * because the type check comes first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(event: Any) {
        if (event is EventData) {
            if (event.name == "tablet_type_refresh") {
                // Opens the table-type editor in the same container; the finish and cancel buttons
                // become visible because that entry sets both flags.
                transactFragment(R.id.editTableTypeButton)
            }
        }else if(event == "table_type_save_success"){
            // After a save, returns to the table-type list. activateStyle maps both ids to the
            // same row, so the menu highlight does not move.
            transactFragment(R.id.tableSettingHotspot)
        }else if(event == "dp_entrance_refresh"){
            updateDpOpen()
        }else if(event == "custom_prompt_refresh"){
            updateCustomPrompt()
        }else if(event == "update_wxapp_switch_status"){
            updateWxappSwitch()
        }else if(event == "update_call_num_type"){
            updateCallnumType()
        }else if(event == "update_wait_time"){
            updateWaitTime()
        }else if(event == "update_call_time_type"){
            updateCallTime()
        }else if(event == "custom_audio"){
            updateCustomAudio()
        }else if(event is TVData){
            // Only these two codes change the stored connection flag. Any other TVData code still
            // redraws the TV text from the flag as it already is.
            if(event.code == "event_tv_connected"){
                SocketConnectHelper.getInstance().setConnected(true)
            } else if(event.code == "event_tv_disconnect"){
                SocketConnectHelper.getInstance().setConnected(false)
            }
            updateTVStatus()
        }
    }

    /**
     * Most rows only call transactFragment with their own id, which must be a key in
     * fragmentMapping for the row to show anything. The check-for-update and logout rows use
     * listener objects built from this activity instead.
     */
    private fun initEvent() {
        findViewById<RelativeLayout>(R.id.tableSettingHotspot).setOnClickListener {
            transactFragment(R.id.tableSettingHotspot)
        }
        findViewById<RelativeLayout>(R.id.wxappSwitchHotspot).setOnClickListener {
            transactFragment(R.id.wxappSwitchHotspot)
        }
        findViewById<RelativeLayout>(R.id.blueToothHotspot).setOnClickListener {
            transactFragment(R.id.blueToothHotspot)
        }
        findViewById<RelativeLayout>(R.id.dpEntranceHotspot).setOnClickListener {
            transactFragment(R.id.dpEntranceHotspot)
        }

        // page_mode_refresh is posted after the page-mode fragment has been queued to show.
        findViewById<RelativeLayout>(R.id.pageModeHotspot).setOnClickListener {
            transactFragment(R.id.pageModeHotspot)
            EventBus.getDefault().post("page_mode_refresh")
        }

        findViewById<RelativeLayout>(R.id.userHelpHotspot).setOnClickListener {
            transactFragment(R.id.userHelpHotspot)
            // Sets the user-help red-point count to 0 and redraws the dot, which happens only when
            // the red-point record exists.
            updateNewPoint("userHelp",0)
        }
        findViewById<RelativeLayout>(R.id.customPromptHotspot).setOnClickListener {
            transactFragment(R.id.customPromptHotspot)
        }

        findViewById<RelativeLayout>(R.id.callnumModeHotspot).setOnClickListener {
            transactFragment(R.id.callnumModeHotspot)
        }
        findViewById<RelativeLayout>(R.id.callTimeModeHotspot).setOnClickListener {
            transactFragment(R.id.callTimeModeHotspot)
        }
        findViewById<LinearLayout>(R.id.tvConnectHotspot).setOnClickListener {
            transactFragment(R.id.tvConnectHotspot)
        }
        findViewById<RelativeLayout>(R.id.customAudioHotspot).setOnClickListener {
            transactFragment(R.id.customAudioHotspot)
        }

        findViewById<RelativeLayout>(R.id.couponHotspot).setOnClickListener {
            transactFragment(R.id.couponHotspot)
        }

        findViewById<RelativeLayout>(R.id.checkForUpdateHotspot).setOnClickListener(UpdateCheckClickListener(this))

        findViewById<RelativeLayout>(R.id.aboutUsHotspot).setOnClickListener {
            transactFragment(R.id.aboutUsHotspot)
        }

        findViewById<RelativeLayout>(R.id.logoutHotspot).setOnClickListener(LogoutClickListener(this))

        // Shown instead of the logout row during free login, as initView decides; it starts the
        // login flow with the current screen config's schema.
        findViewById<RelativeLayout>(R.id.goToLoginHotSpot).setOnClickListener{
            commonLogin(this@SettingsHDActivity, getScreenConfig().QueueSchema())
        }

        // The event posted depends on which entry is selected: the three cases are the three
        // entries whose hasFinishButton is true. For any other index a tap does nothing, and the
        // button is GONE there anyway.
        findViewById<TextView>(R.id.finishButton).setOnClickListener {
            when(currentFragmentIndex){
                R.id.editTableTypeButton -> EventBus.getDefault().post("event_table_type_save")
                R.id.pageModeHotspot -> EventBus.getDefault().post("tablet_page_mode_save")
                R.id.customPromptHotspot -> EventBus.getDefault().post("prompt_save")
            }
        }

        // Cancel is handled only for the table-type editor. It returns to the list without posting
        // a save event, so the editor's input is not saved.
        findViewById<TextView>(R.id.cancelButton).setOnClickListener {
            when(currentFragmentIndex){
                R.id.editTableTypeButton -> {
                    transactFragment(R.id.tableSettingHotspot)
                }
            }
        }

        // Builds a new dialog on each tap, with the phone_tip string and one button that dismisses
        // it.
        findViewById<TextView>(R.id.phoneTip).setOnClickListener {
            val dialog = CommonDialog(this)
            dialog.setTitle("提示")
            val str = resources.getString(R.string.phone_tip)
            dialog.setContent(str)
            dialog.setIgnoreButton("知道了", DismissDialogAction(dialog))
            dialog.show()
        }

        findViewById<RelativeLayout>(R.id.waitTimeHotspot).setOnClickListener {
            transactFragment(R.id.waitTimeHotspot)
        }
        findViewById<RelativeLayout>(R.id.broadcastHotspot).setOnClickListener {
            // The click is logged with getPageId before switching, so it is recorded even though
            // the fragment appears only when the transaction runs.
            LogClick(this,getPageId(),"shop_broadcast_click")
            transactFragment(R.id.broadcastHotspot)
        }
    }



    /**
     * Fills the shop name and the page-mode and call-number-mode texts once. Logout and
     * go-to-login visibility are exclusive, chosen by whether the session is a free login.
     */
    private fun initView() {
        findViewById<TextView>(R.id.pageModeTextView).text = getPageModeText()
        findViewById<TextView>(R.id.callnumModeTextView).text = getCallNumModeText()
        findViewById<TextView>(R.id.shopName).text = ConfigManager.shopInfo.name
        if(FreeLoginManager.isFreeLogged()){
            findViewById<RelativeLayout>(R.id.logoutHotspot).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.goToLoginHotSpot).visibility = View.VISIBLE
        }else{
            findViewById<RelativeLayout>(R.id.logoutHotspot).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.goToLoginHotSpot).visibility = View.GONE
        }
    }

    private fun initActionBar() {
        // Replaces the default action-bar contents with the custom layout only.
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setCustomView(R.layout.actionbar_settings_hd)
        supportActionBar?.elevation = 0f
        // Zeroes the padding of the view holding the custom layout so the custom view is not inset
        // inside the bar. The is-View check also covers a null parent.
        val parent = supportActionBar?.customView?.parent
        if(parent is android.view.View){
            parent.setPadding(0,0,0,0)
        }

        // Closing this screen is done only through finish; no state is saved here first.
        findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            finish()
        }
    }

    // Shows the fragment mapped to the given id, hides all others and updates the action bar for it
    private fun transactFragment(id:Int){
        // A new transaction is built on every call. If id is not a key, every fragment is hidden,
        // nothing is shown, and neither the style nor currentFragmentIndex changes. For
        // couponHotspot, fifteen fragments are hidden, the coupon list is shown, the finish and
        // cancel buttons go GONE and the coupon layout is inflated into customLayout.
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in fragmentMapping.keys){
            val fragmentBundles = fragmentMapping[fragment]
            if(fragment != id){
                // The value comes from iterating the same map's keys, so the !! never meets a
                // missing entry.
                transaction.hide(fragmentBundles?.fragment!!)
            }else{
                // Must run before currentFragmentIndex is updated, because activateStyle clears
                // the highlight of the row stored there.
                activateStyle(id)
                currentFragmentIndex = id

                // Title and button visibility are changed at once, while the fragment swap waits
                // for the transaction to run.
                findViewById<TextView>(R.id.fragmentTitle).text = fragmentBundles?.title

                findViewById<TextView>(R.id.finishButton).visibility = if(fragmentBundles?.hasFinishButton == true){
                     View.VISIBLE
                }else{
                    View.GONE
                }

                findViewById<TextView>(R.id.cancelButton).visibility = if(fragmentBundles?.hasCancelButton == true){
                    View.VISIBLE
                }else{
                    View.GONE
                }

                findViewById<FrameLayout>(R.id.customLayout).visibility = if(fragmentBundles?.customResId == 0 ){
                    View.GONE
                }else {
                    View.VISIBLE
                }

                // With customResId 0, the click listener is also cleared so a listener left from
                // the coupon entry cannot fire. Otherwise the layout is inflated with attachToRoot
                // false, added to customLayout, and given a CreateCouponClickListener built with
                // this id.
                if(fragmentBundles?.customResId == 0 ){
                    findViewById<FrameLayout>(R.id.customLayout).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.customLayout).setOnClickListener(null)
                }else {
                    findViewById<FrameLayout>(R.id.customLayout).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.customLayout)
                            .addView(layoutInflater.inflate(fragmentBundles?.customResId ?: 0,findViewById<FrameLayout>(R.id.customLayout),false))

                    findViewById<FrameLayout>(R.id.customLayout).setOnClickListener(CreateCouponClickListener(id))
                }
                transaction.show(fragmentBundles?.fragment!!)
            }
        }
        // The commit is asynchronous, so the hidden and shown states take effect after this method
        // returns.
        transaction.commit()
    }

    /**
     * Reads the live printer state from CommonPrinter and writes the connected or not-connected
     * text. Called from onCreate and from bluetoothReceiver.
     */
    public fun updateBluetoothConnect() {
        if (CommonPrinter.isConnectPrinter()) {
            findViewById<TextView>(R.id.blueToothTextView).text = "已连接"
        } else {
            findViewById<TextView>(R.id.blueToothTextView).text = "未连接"
        }
    }

    /**
     * During free login, the login-required text replaces the state. Otherwise shopInfo.open equal
     * to 1 means on, and any other value, 0 included, shows off.
     */
    public fun updateWxappSwitch() {
        if(FreeLoginManager.isFreeLogged()){
            findViewById<TextView>(R.id.wxappSwitchTextView).text = "登录后可用"
        }else{
            if (ConfigManager.shopInfo.open == 1) {
                findViewById<TextView>(R.id.wxappSwitchTextView).text = "已开启"
            } else {
                findViewById<TextView>(R.id.wxappSwitchTextView).text = "未开启"
            }
        }
    }

    /**
     * Same rule as updateWxappSwitch, applied to shopInfo.dpOpen: only 1 counts as on.
     */
    public fun updateDpOpen() {
        if(FreeLoginManager.isFreeLogged()){
            findViewById<TextView>(R.id.dpEntranceTextView).text = "登录后可用"
        }else{
            if(ConfigManager.shopInfo.dpOpen == 1){
                findViewById<TextView>(R.id.dpEntranceTextView).text = "已开启"
            }else{
                findViewById<TextView>(R.id.dpEntranceTextView).text = "未开启"
            }
        }
    }

    /**
     * Same rule applied to shopInfo.tipOpen, refreshed on custom_prompt_refresh.
     */
    public fun updateCustomPrompt() {
        if(FreeLoginManager.isFreeLogged()){
            findViewById<TextView>(R.id.customPromptTextView).text = "登录后可用"
        }else{
            if(ConfigManager.shopInfo.tipOpen == 1){
                findViewById<TextView>(R.id.customPromptTextView).text = "已开启"
            }else{
                findViewById<TextView>(R.id.customPromptTextView).text = "未开启"
            }
        }
    }

    /**
     * Same login check; this flag is a Boolean, so no numeric comparison is involved.
     */
    public fun updateWaitTime() {
        if(FreeLoginManager.isFreeLogged()){
            findViewById<TextView>(R.id.waitTimeTextView).text = "登录后可用"
        }else{
            findViewById<TextView>(R.id.waitTimeTextView).text = if(ConfigManager.waittimeEnable) "已开启" else "未开启"
        }
    }

    /**
     * callVoiceMode 2 shows calling twice and 3 shows calling three times. Any other value shows a
     * single call; for example, 1 or 0 both show the single-call text.
     */
    public fun updateCallTime(){
        if(FreeLoginManager.isFreeLogged()){
            findViewById<TextView>(R.id.callTimeModeTextView).text = "登录后可用"
        }else{
            var type = when(ConfigManager.callVoiceMode){
                2 -> "连续叫号两次"
                3 -> "连续叫号三次"
                else -> "单次叫号"
            }
            findViewById<TextView>(R.id.callTimeModeTextView).text = type
        }
    }

    /**
     * When logged in, the summary is cleared to an empty string, so no state text appears beside
     * the broadcast row.
     */
    public fun updateBroadcast(){
        if(FreeLoginManager.isFreeLogged()){
            findViewById<TextView>(R.id.broadcastTextView).text = "登录后可用"
        }else{
            findViewById<TextView>(R.id.broadcastTextView).text = ""
        }
    }

    /**
     * Called on update_call_num_type. Unlike initView, which fills the same text, it applies the
     * free-login check first.
     */
    public fun updateCallnumType() {
        if(FreeLoginManager.isFreeLogged()){
            findViewById<TextView>(R.id.callnumModeTextView).text = "登录后可用"
        }else{
            findViewById<TextView>(R.id.callnumModeTextView).text = getCallNumModeText()
        }
    }

    /**
     * When logged in, the text comes from getCustomAudioText; this runs on create and on the
     * custom_audio event.
     */
    public fun updateCustomAudio(){
        if(FreeLoginManager.isFreeLogged()){
            findViewById<TextView>(R.id.customAudioTextView).text = "登录后可用"
        }else{
            findViewById<TextView>(R.id.customAudioTextView).text = getCustomAudioText()
        }
    }
    /**
     * Writes the coupon row summary: the login-required text during free login, otherwise an empty
     * string.
     */
    public fun updateCouponAudio(){
        if(FreeLoginManager.isFreeLogged()){
            findViewById<TextView>(R.id.couponTextView).text = "登录后可用"
        }else{
            findViewById<TextView>(R.id.couponTextView).text = ""
        }
    }

    // Resets the style of the currently selected menu entry and highlights the entry for id
    private fun activateStyle(id: Int) {
        // Colors and arrow drawables are loaded once per call and shared by all the local style
        // functions below.
        val colorWhite = resources.getColor(R.color.white)
        val arrowRight = resources.getDrawable(R.drawable.table_arrow_right)
        val arrowRightActivated = resources.getDrawable(R.drawable.table_arrow_right_activated)
        val colorDeepGray = resources.getColor(R.color.text_deep_gray)
        val colorLightGray = resources.getColor(R.color.light_gray)
        val colorDeepBlue = resources.getColor(R.color.deep_blue)

        // Each activate and unActivate pair flips one row between the highlighted look (deep blue
        // background, white text, activated arrow) and the normal look. The activate side hides
        // the dividers that border the row, and the unActivate side shows them again.
        fun activateTableSettings() {
            findViewById<RelativeLayout>(R.id.tableSettingHotspot).setBackgroundColor(colorDeepBlue)
            findViewById<View>(R.id.divideLineTableSettingTop).visibility = View.INVISIBLE
            findViewById<View>(R.id.divideLineTableSettingBottom).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tableSettingTextView).setTextColor(colorWhite)
            findViewById<ImageView>(R.id.tableSettingRightArrow).setImageDrawable(arrowRightActivated)
        }

        fun unActivateTableSettings() {
            findViewById<RelativeLayout>(R.id.tableSettingHotspot).setBackgroundColor(colorWhite)
            findViewById<View>(R.id.divideLineTableSettingTop).visibility = View.VISIBLE
            findViewById<View>(R.id.divideLineTableSettingBottom).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tableSettingTextView).setTextColor(colorDeepGray)
            findViewById<ImageView>(R.id.tableSettingRightArrow).setImageDrawable(arrowRight)
        }

        fun activateDpEntrance() {
            findViewById<RelativeLayout>(R.id.dpEntranceHotspot).setBackgroundColor(colorDeepBlue)
            findViewById<View>(R.id.divideLineWxappSwitchBottom).visibility = View.INVISIBLE
            findViewById<View>(R.id.divideLineDpEntranceBottom).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.dpEntranceLeftTextView).setTextColor(colorWhite)
            findViewById<TextView>(R.id.dpEntranceTextView).setTextColor(colorWhite)
            findViewById<ImageView>(R.id.dpEntranceArrorRight).setImageDrawable(arrowRightActivated)
        }

        fun unActivateDpEntrance() {
            findViewById<RelativeLayout>(R.id.dpEntranceHotspot).setBackgroundColor(colorWhite)
            findViewById<View>(R.id.divideLineWxappSwitchBottom).visibility = View.VISIBLE
            findViewById<View>(R.id.divideLineDpEntranceBottom).visibility = View.VISIBLE
            findViewById<TextView>(R.id.dpEntranceLeftTextView).setTextColor(colorDeepGray)
            findViewById<TextView>(R.id.dpEntranceTextView).setTextColor(colorLightGray)
            findViewById<ImageView>(R.id.dpEntranceArrorRight).setImageDrawable(arrowRight)
        }

        fun activateCallnum() {
            findViewById<RelativeLayout>(R.id.callnumModeHotspot).setBackgroundColor(colorDeepBlue)
            findViewById<View>(R.id.divideLineBlueToothBottom).visibility = View.INVISIBLE
            findViewById<View>(R.id.divideLineCallnumModeBottom).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.callnumModeLeftTextView).setTextColor(colorWhite)
            findViewById<TextView>(R.id.callnumModeTextView).setTextColor(colorWhite)
            findViewById<ImageView>(R.id.callnumModeArrorRight).setImageDrawable(arrowRightActivated)
        }

        fun unActivateCallnum() {
            findViewById<RelativeLayout>(R.id.callnumModeHotspot).setBackgroundColor(colorWhite)
            findViewById<View>(R.id.divideLineBlueToothBottom).visibility = View.VISIBLE
            findViewById<View>(R.id.divideLineCallnumModeBottom).visibility = View.VISIBLE
            findViewById<TextView>(R.id.callnumModeLeftTextView).setTextColor(colorDeepGray)
            findViewById<TextView>(R.id.callnumModeTextView).setTextColor(colorLightGray)
            findViewById<ImageView>(R.id.callnumModeArrorRight).setImageDrawable(arrowRight)
        }

        fun activatePageMode() {
            findViewById<RelativeLayout>(R.id.pageModeHotspot).setBackgroundColor(colorDeepBlue)
            findViewById<View>(R.id.divideLineCallnumModeBottom).visibility = View.INVISIBLE
            findViewById<View>(R.id.divideLinePageModeBottom).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.pageModeLeftTextView).setTextColor(colorWhite)
            findViewById<TextView>(R.id.pageModeTextView).setTextColor(colorWhite)
            findViewById<ImageView>(R.id.pageModeArrorRight).setImageDrawable(arrowRightActivated)
        }

        fun unActivatePageMode() {
            findViewById<RelativeLayout>(R.id.pageModeHotspot).setBackgroundColor(colorWhite)
            findViewById<View>(R.id.divideLineCallnumModeBottom).visibility = View.VISIBLE
            findViewById<View>(R.id.divideLinePageModeBottom).visibility = View.VISIBLE
            findViewById<TextView>(R.id.pageModeLeftTextView).setTextColor(colorDeepGray)
            findViewById<TextView>(R.id.pageModeTextView).setTextColor(colorLightGray)
            findViewById<ImageView>(R.id.pageModeArrorRight).setImageDrawable(arrowRight)
        }

        fun activateAboutUs() {
            findViewById<RelativeLayout>(R.id.aboutUsHotspot).setBackgroundColor(colorDeepBlue)
            findViewById<View>(R.id.divideLineCheckUpdateBottom).visibility = View.INVISIBLE
            findViewById<View>(R.id.divideLineAboutUsBottom).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.aboutUsLeftTextView).setTextColor(colorWhite)
            findViewById<ImageView>(R.id.aboutUsArrorRight).setImageDrawable(arrowRightActivated)
        }

        fun unactivateAboutUs() {
            findViewById<RelativeLayout>(R.id.aboutUsHotspot).setBackgroundColor(colorWhite)
            findViewById<View>(R.id.divideLineCheckUpdateBottom).visibility = View.VISIBLE
            findViewById<View>(R.id.divideLineAboutUsBottom).visibility = View.VISIBLE
            findViewById<TextView>(R.id.aboutUsLeftTextView).setTextColor(colorDeepGray)
            findViewById<ImageView>(R.id.aboutUsArrorRight).setImageDrawable(arrowRight)
        }

        // The guard matters because unActivateBluetooth would otherwise set
        // divideLineBlueToothBottom back to VISIBLE after initBlueTooth hid it on devices without
        // printer support.
        fun activateBluetooth() {
            if(CommonPrinter.isSupportConnectPrinter()){
                findViewById<RelativeLayout>(R.id.blueToothHotspot).setBackgroundColor(colorDeepBlue)
                findViewById<View>(R.id.divideLineTableSettingBottom).visibility = View.INVISIBLE
                findViewById<View>(R.id.divideLineBlueToothBottom).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.blueToothSetting).setTextColor(colorWhite)
                findViewById<TextView>(R.id.blueToothTextView).setTextColor(colorWhite)
                findViewById<ImageView>(R.id.blueToothArrowRight).setImageDrawable(arrowRightActivated)
            }
        }

        fun unActivateBluetooth() {
            if(CommonPrinter.isSupportConnectPrinter()){
                findViewById<RelativeLayout>(R.id.blueToothHotspot).setBackgroundColor(colorWhite)
                findViewById<View>(R.id.divideLineTableSettingBottom).visibility = View.VISIBLE
                findViewById<View>(R.id.divideLineBlueToothBottom).visibility = View.VISIBLE
                findViewById<TextView>(R.id.blueToothSetting).setTextColor(colorDeepGray)
                findViewById<TextView>(R.id.blueToothTextView).setTextColor(colorLightGray)
                findViewById<ImageView>(R.id.blueToothArrowRight).setImageDrawable(arrowRight)
            }
        }

        fun activateWxappSwitch() {
            findViewById<RelativeLayout>(R.id.wxappSwitchHotspot).setBackgroundColor(colorDeepBlue)
            findViewById<View>(R.id.divideLineWxappSwitchTop).visibility = View.INVISIBLE
            findViewById<View>(R.id.divideLineWxappSwitchBottom).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.wxappSwitch).setTextColor(colorWhite)
            findViewById<TextView>(R.id.wxappSwitchTextView).setTextColor(colorWhite)
            findViewById<ImageView>(R.id.wxappSwitchRightArrow).setImageDrawable(arrowRightActivated)
        }

        fun unActivateWxappSwitch() {
            findViewById<RelativeLayout>(R.id.wxappSwitchHotspot).setBackgroundColor(colorWhite)
            findViewById<View>(R.id.divideLineWxappSwitchTop).visibility = View.VISIBLE
            findViewById<View>(R.id.divideLineWxappSwitchBottom).visibility = View.VISIBLE
            findViewById<TextView>(R.id.wxappSwitch).setTextColor(colorDeepGray)
            findViewById<TextView>(R.id.wxappSwitchTextView).setTextColor(colorLightGray)
            findViewById<ImageView>(R.id.wxappSwitchRightArrow).setImageDrawable(arrowRight)
        }

        fun activateUserHelp() {
            findViewById<RelativeLayout>(R.id.userHelpHotspot).setBackgroundColor(colorDeepBlue)
            findViewById<View>(R.id.divideLineUserHelpTop).visibility = View.INVISIBLE
            findViewById<View>(R.id.divideLineUserHelpBottom).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.userHelpLeftTextView).setTextColor(colorWhite)
            findViewById<ImageView>(R.id.userHelpArrorRight).setImageDrawable(arrowRightActivated)
        }

        fun unActivateUserHelp() {
            findViewById<RelativeLayout>(R.id.userHelpHotspot).setBackgroundColor(colorWhite)
            findViewById<View>(R.id.divideLineUserHelpTop).visibility = View.VISIBLE
            findViewById<View>(R.id.divideLineUserHelpBottom).visibility = View.VISIBLE
            findViewById<TextView>(R.id.userHelpLeftTextView).setTextColor(colorDeepGray)
            findViewById<ImageView>(R.id.userHelpArrorRight).setImageDrawable(arrowRight)
        }

        fun activateCustomPrompt() {
            findViewById<RelativeLayout>(R.id.customPromptHotspot).setBackgroundColor(colorDeepBlue)
            findViewById<View>(R.id.divideLineWaitTimeBottom).visibility = View.INVISIBLE
            findViewById<View>(R.id.divideLineCustomPromptBottom).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.customPromptLeftTextView).setTextColor(colorWhite)
            findViewById<TextView>(R.id.customPromptTextView).setTextColor(colorWhite)
            findViewById<ImageView>(R.id.customPromptArrowRight).setImageDrawable(arrowRightActivated)
        }

        fun unActivateCustomPrompt() {
            findViewById<RelativeLayout>(R.id.customPromptHotspot).setBackgroundColor(colorWhite)
            findViewById<View>(R.id.divideLineWaitTimeBottom).visibility = View.VISIBLE
            findViewById<View>(R.id.divideLineCustomPromptBottom).visibility = View.VISIBLE
            findViewById<TextView>(R.id.customPromptLeftTextView).setTextColor(colorDeepGray)
            findViewById<TextView>(R.id.customPromptTextView).setTextColor(colorLightGray)
            findViewById<ImageView>(R.id.customPromptArrowRight).setImageDrawable(arrowRight)
        }

        fun activateWaitTime() {
            findViewById<RelativeLayout>(R.id.waitTimeHotspot).setBackgroundColor(colorDeepBlue)
            findViewById<View>(R.id.divideLineDpEntranceBottom).visibility = View.INVISIBLE
            findViewById<View>(R.id.divideLineWaitTimeBottom).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.waitTimeLeftTextView).setTextColor(colorWhite)
            findViewById<TextView>(R.id.waitTimeTextView).setTextColor(colorWhite)
            findViewById<ImageView>(R.id.waitTimeArrowRight).setImageDrawable(arrowRightActivated)
        }

        fun unActivateWaitTime() {
            findViewById<RelativeLayout>(R.id.waitTimeHotspot).setBackgroundColor(colorWhite)
            findViewById<View>(R.id.divideLineDpEntranceBottom).visibility = View.VISIBLE
            findViewById<View>(R.id.divideLineWaitTimeBottom).visibility = View.VISIBLE
            findViewById<TextView>(R.id.waitTimeLeftTextView).setTextColor(colorDeepGray)
            findViewById<TextView>(R.id.waitTimeTextView).setTextColor(colorLightGray)
            findViewById<ImageView>(R.id.waitTimeArrowRight).setImageDrawable(arrowRight)
        }
        fun activateCallTimeMode() {
            findViewById<RelativeLayout>(R.id.callTimeModeHotspot).setBackgroundColor(colorDeepBlue)
            findViewById<View>(R.id.divideLineDpEntranceBottom).visibility = View.INVISIBLE
            findViewById<View>(R.id.divideLineWaitTimeBottom).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.callTimeModeLeftTextView).setTextColor(colorWhite)
            findViewById<TextView>(R.id.callTimeModeTextView).setTextColor(colorWhite)
            findViewById<ImageView>(R.id.callTimeModeArrorRight).setImageDrawable(arrowRightActivated)
        }
        fun unActivateCallTimeMode() {
            findViewById<RelativeLayout>(R.id.callTimeModeHotspot).setBackgroundColor(colorWhite)
            findViewById<View>(R.id.divideLineDpEntranceBottom).visibility = View.VISIBLE
            findViewById<View>(R.id.divideLineWaitTimeBottom).visibility = View.VISIBLE
            findViewById<TextView>(R.id.callTimeModeLeftTextView).setTextColor(colorDeepGray)
            findViewById<TextView>(R.id.callTimeModeTextView).setTextColor(colorLightGray)
            findViewById<ImageView>(R.id.callTimeModeArrorRight).setImageDrawable(arrowRight)
        }

        fun activateBroadcast() {
            findViewById<RelativeLayout>(R.id.broadcastHotspot).setBackgroundColor(colorDeepBlue)
            findViewById<View>(R.id.divideLineBroadcastBottom).visibility = View.INVISIBLE
            findViewById<View>(R.id.divideLineCustomPromptBottom).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.broadcastLeftTextView).setTextColor(colorWhite)
            findViewById<TextView>(R.id.broadcastTextView).setTextColor(colorWhite)
            findViewById<ImageView>(R.id.broadcastArrowRight).setImageDrawable(arrowRightActivated)
        }
        fun unActivateBroadcast() {
            findViewById<RelativeLayout>(R.id.broadcastHotspot).setBackgroundColor(colorWhite)
            findViewById<View>(R.id.divideLineBroadcastBottom).visibility = View.VISIBLE
            findViewById<View>(R.id.divideLineCustomPromptBottom).visibility = View.VISIBLE
            findViewById<TextView>(R.id.broadcastLeftTextView).setTextColor(colorDeepGray)
            findViewById<TextView>(R.id.broadcastTextView).setTextColor(colorLightGray)
            findViewById<ImageView>(R.id.broadcastArrowRight).setImageDrawable(arrowRight)
        }
        fun activateCustomAudio() {
            findViewById<RelativeLayout>(R.id.customAudioHotspot).setBackgroundColor(colorDeepBlue)
            findViewById<View>(R.id.divideLinePageModeBottom).visibility = View.INVISIBLE
            findViewById<View>(R.id.divideLineCustomAudioBottom).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.customAudioLeftTextView).setTextColor(colorWhite)
            findViewById<TextView>(R.id.customAudioTextView).setTextColor(colorWhite)
            findViewById<ImageView>(R.id.customAudioArrowRight).setImageDrawable(arrowRightActivated)
        }
        fun unActivateCustomAudio() {
            findViewById<RelativeLayout>(R.id.customAudioHotspot).setBackgroundColor(colorWhite)
            findViewById<View>(R.id.divideLinePageModeBottom).visibility = View.VISIBLE
            findViewById<View>(R.id.divideLineCustomAudioBottom).visibility = View.VISIBLE
            findViewById<TextView>(R.id.customAudioLeftTextView).setTextColor(colorDeepGray)
            findViewById<TextView>(R.id.customAudioTextView).setTextColor(colorLightGray)
            findViewById<ImageView>(R.id.customAudioArrowRight).setImageDrawable(arrowRight)
        }

        // The TV and coupon rows change only the background, the texts and the arrow; no divider
        // lines are touched.
        fun activateConnectTV() {
            findViewById<RelativeLayout>(R.id.tvConnectHotspotLayout).setBackgroundColor(colorDeepBlue)
            findViewById<TextView>(R.id.tvConnect).setTextColor(colorWhite)
            findViewById<TextView>(R.id.tvConnectTextView).setTextColor(colorWhite)
            findViewById<ImageView>(R.id.tvConnectRightArrow).setImageDrawable(arrowRightActivated)
        }

        fun unActivateConnectTV() {
            findViewById<RelativeLayout>(R.id.tvConnectHotspotLayout).setBackgroundColor(colorWhite)
            findViewById<TextView>(R.id.tvConnect).setTextColor(colorDeepGray)
            findViewById<TextView>(R.id.tvConnectTextView).setTextColor(colorLightGray)
            findViewById<ImageView>(R.id.tvConnectRightArrow).setImageDrawable(arrowRight)
        }

        fun activateCoupon() {
            findViewById<RelativeLayout>(R.id.couponHotspot).setBackgroundColor(colorDeepBlue)
            findViewById<TextView>(R.id.couponSwitch).setTextColor(colorWhite)
            findViewById<TextView>(R.id.couponTextView).setTextColor(colorWhite)
            findViewById<ImageView>(R.id.couponRightArrow).setImageDrawable(arrowRightActivated)
        }
          fun unActivateCoupon() {
            findViewById<RelativeLayout>(R.id.couponHotspot).setBackgroundColor(colorWhite)
            findViewById<TextView>(R.id.couponSwitch).setTextColor(colorDeepGray)
            findViewById<TextView>(R.id.couponTextView).setTextColor(colorLightGray)
            findViewById<ImageView>(R.id.couponRightArrow).setImageDrawable(arrowRight)
        }


        // Clears the previous highlight first. editTableTypeButton shares the table-settings row,
        // so the list and the editor light up the same row. Moving from couponHotspot to
        // aboutUsHotspot runs unActivateCoupon and then activateAboutUs. Ids missing from both
        // when blocks are ignored.
        when(currentFragmentIndex){
            R.id.tableSettingHotspot,R.id.editTableTypeButton -> unActivateTableSettings()
            R.id.wxappSwitchHotspot -> unActivateWxappSwitch()
            R.id.dpEntranceHotspot -> unActivateDpEntrance()
            R.id.callnumModeHotspot -> unActivateCallnum()
            R.id.pageModeHotspot -> unActivatePageMode()
            R.id.aboutUsHotspot ->  unactivateAboutUs()
            R.id.userHelpHotspot -> unActivateUserHelp()
            R.id.blueToothHotspot -> unActivateBluetooth()
            R.id.customPromptHotspot -> unActivateCustomPrompt()
            R.id.waitTimeHotspot -> unActivateWaitTime()
            R.id.broadcastHotspot-> unActivateBroadcast()
            R.id.callTimeModeHotspot-> unActivateCallTimeMode()
            R.id.tvConnectHotspot -> unActivateConnectTV()
            R.id.customAudioHotspot -> unActivateCustomAudio()
            R.id.couponHotspot-> unActivateCoupon()
        }
        when(id){
            R.id.tableSettingHotspot,R.id.editTableTypeButton -> activateTableSettings()
            R.id.wxappSwitchHotspot -> activateWxappSwitch()
            R.id.dpEntranceHotspot -> activateDpEntrance()
            R.id.callnumModeHotspot -> activateCallnum()
            R.id.pageModeHotspot -> activatePageMode()
            R.id.aboutUsHotspot ->  activateAboutUs()
            R.id.userHelpHotspot -> activateUserHelp()
            R.id.blueToothHotspot -> activateBluetooth()
            R.id.customPromptHotspot -> activateCustomPrompt()
            R.id.waitTimeHotspot -> activateWaitTime()
            R.id.broadcastHotspot-> activateBroadcast()
            R.id.callTimeModeHotspot-> activateCallTimeMode()
            R.id.tvConnectHotspot -> activateConnectTV()
            R.id.customAudioHotspot -> activateCustomAudio()
            R.id.couponHotspot-> activateCoupon()
        }
    }


    /**
     * Shows the dot only when a red-point record exists and says it should be shown. In every
     * other case, a missing record included, the dot becomes INVISIBLE and keeps its layout space.
     * An unknown type changes nothing.
     */
    public fun refreshNewPoint(type: String) {
        when (type) {
            "update" -> {
                val RPD = RedPointManager.getRedPoint(RedPointManager.UPDATE_RP)
                if (RPD != null && RPD.showRedPoint()) {
                    findViewById<ImageView>(R.id.newPoint).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.newPoint).visibility = View.INVISIBLE
                }
            }
            "userHelp" -> {
                val RPD = RedPointManager.getRedPoint(RedPointManager.USER_HELP_RP)
                if (RPD != null && RPD.showRedPoint()) {
                    findViewById<ImageView>(R.id.userHelpNewPoint).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.userHelpNewPoint).visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Stores the new count on the record and then redraws the dot. If the record is missing,
     * neither step runs; the userHelp click, for example, passes 0.
     */
    public fun updateNewPoint(type: String, value: Int) {
        when (type) {
            "update" -> {
                val RPD = RedPointManager.getRedPoint(RedPointManager.UPDATE_RP)
                if (RPD != null) {
                    RPD.pointCount = value
                    refreshNewPoint(type)
                }
            }
            "userHelp" -> {
                val RPD = RedPointManager.getRedPoint(RedPointManager.USER_HELP_RP)
                if (RPD != null) {
                    RPD.pointCount = value
                    refreshNewPoint(type)
                }
            }
        }
    }

    /**
     * Reads only the flag that onEvent sets from TVData events; this method never checks the
     * socket itself.
     */
    private fun updateTVStatus(){
        if(SocketConnectHelper.getInstance().isConnected()){
            findViewById<TextView>(R.id.tvConnectTextView).text = "已连接"
        }else{
            findViewById<TextView>(R.id.tvConnectTextView).text = "未连接"
        }
    }

    override fun onDestroy() {
        // Released before super.onDestroy so the manager is freed while the activity is still
        // valid.
        updateMgr.release()
        super.onDestroy()
    }

    override fun pageName(): String {
        return "horai_setting_hd"
    }

    /**
     * Page id passed to LogClick for the broadcast row click, separate from the pageName value
     * returned above.
     */
    fun getPageId(): String {
        return "horai_setting"
    }
}
