/*
 * Shows the shop's broadcast list screen: one list of all stored broadcasts and one of only those
 * flagged for looping, both rebuilt from the local DAO on every resume and on broadcast events
 * from EventBus. All playback goes through the shared BroadcastPlayer singleton, and one
 * playListener object updates the loop list's play button, offers the TTS voice download and shows
 * errors. The isShiTing flag records whether a single-item preview is running; while it is set,
 * loop-state updates are skipped, and it causes playback to stop when the fragment stops. Edit and
 * delete act on broadcastData, which is set when an item's more button opens the popup menu. A
 * delete first goes to the server, and only a success code removes the item from the DAO, both
 * lists and both adapters.
 */
package com.dianping.horai.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.activity.BroadcastListActivity
import com.dianping.horai.adapter.BroadcastAllListAdapter
import com.dianping.horai.adapter.BroadcastLoopListAdapter
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.constants.BroadcastUpdateEvent
import com.dianping.horai.base.constants.MediaBroadcastEvent
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.OfflineResourceManger
import com.dianping.horai.base.manager.VoiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.model.BroadcastInfo
import com.dianping.horai.base.sound.broadcastplayer.BroadcastPlayer
import com.dianping.horai.base.sound.broadcastplayer.OnPlayingListener
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.broadcastInfoDao
import com.dianping.horai.base.utils.getUriScheme
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.startSettingFragment
import com.dianping.horai.base.utils.startSubSettingActivity
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.common.showVoiceDialog
import com.dianping.horai.common.deleteBroadcastSetting
import com.dianping.horai.common.getShopAllInfo
import com.dianping.horai.view.OperatePopupMenu
import com.dianping.horai.view.SelectBroadcastTypeDialog
import com.dianping.model.SimpleMsg

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BroadcastListFragment : HoraiBaseFragment() {

    /**
     * Request code for the edit screen; it is passed to activity!!.startActivityForResult, so
     * Android delivers the result to the host activity rather than to this fragment.
     */
    private val REQUEST_EDIT = 320
    /**
     * Filled by loadAllData from the DAO; the same list instances are handed to the adapters in
     * initAllAdapter and refreshList.
     */
    private val allBroadcastList: MutableList<BroadcastInfo> = mutableListOf() // 所有列表
    /**
     * Holds the subset of allBroadcastList whose isLooping is true, rebuilt on each loadAllData
     * and passed whole to the loop player.
     */
    private val loopBroadcastInfoList: ArrayList<BroadcastInfo> = ArrayList() // 循环播放

    lateinit var broadcastAllAdapter: BroadcastAllListAdapter
    lateinit var loopListAdapter: BroadcastLoopListAdapter
    /**
     * Set in onMoreClick just before the popup menu opens; the menu's edit and delete handlers and
     * deleteBroadcast all read it.
     */
    var broadcastData: BroadcastInfo? = null    // 点击广播事件的相关数据
    lateinit var popupMenu: OperatePopupMenu
    /**
     * Set true by playSingleOne and false when the loop play button is pressed; onStop stops
     * playback only while it is true, and onPlaying skips loop-button updates.
     */
    internal var isShiTing = false // 是否在试听单条广播

    /**
     * Chooses how the loop-list editor opens: true shows a side dialog, false pushes
     * BroadcastLoopListSettingFragment.
     */
    private var isShowSide = false
    private var settingDialog: BroadcastLoopListSettingSideFragment? = null

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_broadcastlist_layout, container, false)
    }

    /**
     * initView must run first because it reads views through requireView. Exceptions from register
     * are swallowed, such as EventBus rejecting a second registration of the same subscriber.
     */
    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
        }

        LogView("broadcast_list_page")
        // TTS is only initialised when the offline TTS data file is complete; otherwise playback
        // may later trigger onNeedDownloadTTSFile.
        if (OfflineResourceManger.isTTSDatFileComplete()) {
            // 尝试初始化下TTS
            VoiceManager.getInstance().initTTS(app())
        }
    }

    /**
     * On big screens the custom bar is used only when hosted by BroadcastListActivity and a
     * centred bar is used elsewhere; small screens always get the custom bar.
     */
    override fun initActionBar() {
        if (isBigScreen()) {
            if (activity != null && activity is BroadcastListActivity) {
                addCustomActionbar("前厅宣传广播")
            } else {
                addCenterActionBar("前厅宣传广播")
            }
        } else {
            addCustomActionbar("前厅宣传广播")
        }
    }

    /**
     * Captures show_side whenever arguments are set; a missing key leaves isShowSide false, since
     * Bundle.getBoolean defaults to false.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        args?.let {
            isShowSide = it.getBoolean("show_side")
        }
    }

    /**
     * Wires the two click targets, the popup menu and both adapters; it needs the view to exist
     * and the activity to be attached, because initPopMenu uses activity!!.
     */
    fun initView() {
        requireView().findViewById<TextView>(R.id.addNewVoice).setOnClickListener {
            addBroadcast()
        }
        initPopMenu()
        requireView().findViewById<LinearLayout>(R.id.editVoiceLoopList).setOnClickListener {
            // 编辑
            if (isShowSide) {
                // The side dialog is created once and reused. The checks below return early if it
                // is already showing or visible, and show is called only when it is not yet added,
                // so a second tap cannot add the same fragment twice.
                if (settingDialog == null) {
                    settingDialog = BroadcastLoopListSettingSideFragment()
                    val bundle = Bundle().apply {
                        putString("position", "right")
                    }
                    settingDialog?.arguments = bundle
                }
                if (settingDialog?.dialog?.isShowing == true) {
                    return@setOnClickListener
                }
                if (settingDialog?.isVisible == true) {
                    return@setOnClickListener
                }

                if (settingDialog?.isAdded == false) {
                    settingDialog?.show(activity!!.supportFragmentManager, "BroadcastLoopListSettingSideFragment")
                }
            } else {
                activity!!.startSettingFragment(BroadcastLoopListSettingFragment::class.java, null)
            }
        }
        initLoopAdapter()
        initAllAdapter()
    }

    private fun initLoopAdapter() {
        loopListAdapter = BroadcastLoopListAdapter(loopBroadcastInfoList)
        loopListAdapter.itemClickListener = object : BroadcastLoopListAdapter.OnItemClickListener {
            override fun onPlay() {  // 播放或者停止
                if (activity != null && isFragmentAdded()) {
                    // Clearing the preview flag lets playListener update the loop button again for
                    // this loop playback.
                    isShiTing = false
                    if (loopListAdapter.isPlaying) { //在播放中  则暂停播放
                        BroadcastPlayer.getInstance().stopAll()
                    } else {
                        val broadcastPlayer = BroadcastPlayer.getInstance()
                        // Loop playback takes its repeat count and interval from the shop's
                        // broadcastSetting, read fresh on each press.
                        broadcastPlayer.playBroadCastLoop(
                                loopBroadcastInfoList,
                                ShopConfigManager.getInstance().broadcastSetting.repeat,
                                ShopConfigManager.getInstance().broadcastSetting.repeatInterval,
                                playListener
                        )
                    }
                }
            }

            override fun onAddClick() {
                // The loop settings screen opens only when checkFreeLogin returns false.
                if (!HoraiAccountManager.getInstance().checkFreeLogin(context)) {
                    activity!!.startSubSettingActivity(BroadcastLoopListSettingFragment::class.java)
                }
            }
        }

        // Sets the starting button state from the player: false when nothing is current, otherwise
        // the current item's isPlaying.
        loopListAdapter.isPlaying = BroadcastPlayer.getInstance().currentPlaying?.let {
            BroadcastPlayer.getInstance().currentPlaying.isPlaying
        } ?: false
        requireView().findViewById<RecyclerView>(R.id.loopVoiceList).adapter = loopListAdapter
        requireView().findViewById<RecyclerView>(R.id.loopVoiceList).isNestedScrollingEnabled = false // 禁止嵌套滑动

    }

    private fun initAllAdapter() {
        broadcastAllAdapter = BroadcastAllListAdapter(allBroadcastList)
        requireView().findViewById<RecyclerView>(R.id.voiceListView).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        broadcastAllAdapter.setItemClickListener(object : BroadcastAllListAdapter.OnItemClickListener {
            override fun onMoreClick(view: View, data: BroadcastInfo) {
                // Remembers the tapped row so that the menu's edit and delete handlers know their
                // target; the menu receives data.type as well.
                broadcastData = data
                popupMenu.show(view.findViewById(R.id.moreBtn), data.type)
            }

            override fun onPlayClick(itemView: BroadcastAllListAdapter.VoiceViewHolder, data: BroadcastInfo) {
                playSingleOne(data)
            }

            override fun onAddClick() {
                addBroadcast()
            }

        })
        requireView().findViewById<RecyclerView>(R.id.voiceListView).adapter = broadcastAllAdapter
        requireView().findViewById<RecyclerView>(R.id.voiceListView).isNestedScrollingEnabled = false // 禁止嵌套滑动

    }

    /**
     * Internal because it is also called after a TTS download succeeds. If the player is in loop
     * mode, the loop button is reset to stopped before the single item starts, and isShiTing then
     * stops onPlaying from setting it back.
     */
    internal fun playSingleOne(data: BroadcastInfo) {
        LogClick(pageId, "play_click", hashMapOf("broadcast_id" to data.broadcastId))
        if (BroadcastPlayer.getInstance().isLoopPlay) {
            loopListAdapter.isPlaying = false
            loopListAdapter.notifyDataSetChanged()
        }
        isShiTing = true
        BroadcastPlayer.getInstance().playSingleOne(data, playListener)
    }

    /**
     * Synchronized on the fragment instance. detachAll drops the entities the DAO already holds,
     * so loadAll builds them anew from storage. Example: three stored broadcasts with one looping
     * give lists of sizes 3 and 1, and the edit button is shown.
     */
    @Synchronized
    private fun loadAllData() {
        allBroadcastList.clear()
        broadcastInfoDao().detachAll()

        allBroadcastList.addAll(broadcastInfoDao().loadAll())
        loopBroadcastInfoList.clear()
        for (broadcastInfo in allBroadcastList) {
            if (broadcastInfo.isLooping) {
                loopBroadcastInfoList.add(broadcastInfo)
            }
        }
        if (requireView().findViewById<LinearLayout>(R.id.editVoiceLoopList) != null) {
            if (loopBroadcastInfoList.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.editVoiceLoopList).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.editVoiceLoopList).visibility = View.VISIBLE
            }
        }
    }

    private fun addBroadcast() {
        if (!isFragmentAdded()) return
        // The check refuses once the adapter reports more than 20 items; at exactly 20 the add
        // still goes ahead.
        if (broadcastAllAdapter.itemCount > 20) {
            HoraiToastUtil.showShort(activity, "无法添加更多广播，请删除已有广播后再次尝试")
            return
        }
        LogClick(pageId, "new_broadcast_click")
        // The type-selection dialog appears only when checkFreeLogin returns false.
        if (!HoraiAccountManager.getInstance().checkFreeLogin(context)) {
            showBottomDialog()
        }
    }

    private fun showBottomDialog() { //底部 自定义 dialog
        // The first button routes to the text broadcast editor ("editvoice"), the second to voice
        // upload ("uploadvoice"), each logged separately.
        val dialog = SelectBroadcastTypeDialog(activity!!)
        dialog.setOperateButton({
            LogClick(pageId, "new_text_broadcast_click")
            activity!!.startActivity("editvoice")
        }, {
            LogClick(pageId, "new_voice_broadcast_click")
            activity!!.startActivity("uploadvoice")
        })
        dialog.show()
    }

    /**
     * loadAllData must run first so the adapters receive the freshly rebuilt lists.
     */
    internal fun refreshList() {
        loadAllData()
        loopListAdapter.setData(loopBroadcastInfoList)
        broadcastAllAdapter.setData(allBroadcastList)
    }

    /**
     * Reloading on every resume picks up changes made in the edit or upload screens. The listener
     * is re-attached to the shared player here and detached in onDestroyView, so callbacks stop
     * reaching a destroyed view.
     */
    override fun onResume() {
        super.onResume()
        refreshList()
        BroadcastPlayer.getInstance().setOnPlayListener(playListener)
    }

    /**
     * Pairs with the register call in onBaseViewCreated, with failures swallowed in the same way.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
    }

    /**
     * Only a single-item preview is stopped when leaving the screen; loop playback keeps running.
     */
    override fun onStop() {
        super.onStop()
        if (isShiTing) {
            BroadcastPlayer.getInstance().stopAll()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        BroadcastPlayer.getInstance().setOnPlayListener(null)
    }

    /**
     * Runs on the main thread. A MediaBroadcastEvent only reloads local data. A
     * BroadcastUpdateEvent reloads at once, then fetches the shop's info through a request
     * registered with addAutoAbortRequest, and reloads again on the UI thread from the second
     * callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Any) {
        if (!isFragmentAdded()) return
        if (event is MediaBroadcastEvent) {
            refreshList()
        } else if (event is BroadcastUpdateEvent) {
            refreshList()

            addAutoAbortRequest(getShopAllInfo({},{
                runOnUIThread {
                    refreshList()
                }
            }))
        }
    }

    /**
     * The single listener shared by loop play, single play and the TTS download path; it is
     * installed on the player in onResume and removed in onDestroyView.
     */
    private val playListener: OnPlayingListener<BroadcastInfo> = object : OnPlayingListener<BroadcastInfo> {
        override fun onPlaying(it: BroadcastInfo?) {
            runOnUIThread {
                if (BroadcastListFragment@ activity == null || !isFragmentAdded()) return@runOnUIThread
                if (isShiTing) return@runOnUIThread  // 在播放单条的时候 不进行播放状态的刷新
                // Reads the same player state as initLoopAdapter: false when nothing is current.
                loopListAdapter.isPlaying = BroadcastPlayer.getInstance().currentPlaying?.let {
                    BroadcastPlayer.getInstance().currentPlaying.isPlaying
                } ?: false

                loopListAdapter.notifyDataSetChanged()
            }
        }

        // Called when playback needs the TTS voice package. After a successful download it resumes
        // what was asked for: the first item as a preview when isSingle is true, otherwise the
        // whole list as a loop. Both dialog clicks log with source 1.
        override fun onNeedDownloadTTSFile(broadcasts: MutableList<BroadcastInfo>?, isSingle: Boolean) {
            val context: Activity? = activity
            if (context == null) return
            if (!isFragmentAdded()) return
            showVoiceDialog(context, broadcasts!!,
                    {
                        LogClick(pageId, "voice_package_download_click", hashMapOf("source" to 1))
                    }, {
                LogClick(pageId, "cancel_click", hashMapOf("source" to 1))
            }, object : OfflineResourceManger.DownloadListener {
                override fun onSuccess(l: Long) {
                    if (isSingle) { // 单条播放
                        playSingleOne(broadcasts[0])
                    } else {
                        play(broadcasts) // 循环播放
                    }
                }

                override fun onStart() {
                }

                override fun onProgress(v: Float) {
                }

                // Download errors are shown only while the fragment is still added.
                override fun onError(s: String?) {
                    if (!isFragmentAdded()) return
                    shortToast(s)
                }
            })
        }

        override fun onErrorWithMsg(msg: String?) {
            // Errors are toasted on the UI thread, and only while an activity is attached and the
            // fragment is added.
            runOnUIThread {
                if (BroadcastListFragment@ activity == null || !isFragmentAdded()) return@runOnUIThread
                shortToast(msg)
            }
        }
    }

    /**
     * Loop-plays the given list with the shop's repeat settings; it is used to resume after a TTS
     * download.
     */
    internal fun play(broadcasts: MutableList<BroadcastInfo>?) {
        val broadcastPlayer = BroadcastPlayer.getInstance()
        broadcastPlayer.playBroadCastLoop(broadcasts,
                ShopConfigManager.getInstance().broadcastSetting.repeat,
                ShopConfigManager.getInstance().broadcastSetting.repeatInterval,
                playListener)
    }

    private fun initPopMenu() {
        popupMenu = OperatePopupMenu(activity!!)
        // Edit picks its target screen by type: 2 opens uploadvoice, 3 opens editdefaultvoice, and
        // any other type opens editvoice. Any playback is stopped and the loop button reset before
        // the screen opens, with the broadcast passed as the extra broadcast_data.
        popupMenu.setClickListener({
            LogClick(pageId, "edit_click")
            var uri = Uri.parse(getUriScheme() + "editvoice")
            if (broadcastData?.type == 2) {
                // 自定义
                uri = Uri.parse(getUriScheme() + "uploadvoice")
            } else if (broadcastData?.type == 3) {
                // 默认库
                uri = Uri.parse(getUriScheme() + "editdefaultvoice")
            }

            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.putExtra("broadcast_data", broadcastData)
            if (BroadcastPlayer.getInstance().isPlaying) {
                BroadcastPlayer.getInstance().stopAll() // 停止播放
                loopListAdapter.isPlaying = false
                loopListAdapter.notifyDataSetChanged()
            }
            activity!!.startActivityForResult(intent, REQUEST_EDIT)
        }, {
            // After the user confirms, all playback stops before the delete request is sent.
            val dialog = CommonDialog("", "确认删除该广播吗?", activity!!)
            dialog.setCancelButton("取消") {
                dialog.dismiss()
            }
            dialog.setConfirmButton("确定") {
                BroadcastPlayer.getInstance().stopAll()
                deleteBroadcast()
                dialog.dismiss()
            }
            dialog.show()
        })
    }

    /**
     * Local data changes only when the server returns statusCode 2000. Any other status does
     * nothing, and a failed request shows a retry toast.
     */
    fun deleteBroadcast() {
        addAutoAbortRequest(deleteBroadcastSetting(broadcastData!!, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                if (!isFragmentAdded()) return
                HoraiToastUtil.showShort(activity, "删除失败，请重试")
            }

            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                if (!isFragmentAdded()) return
                if (result?.statusCode == 2000) {
                    HoraiToastUtil.showShort(activity, "删除成功")
                    // The scan has no break, so i ends at the last row whose broadcastId matches
                    // broadcastData.
                    var i = -1
                    for ((index, broadcast) in allBroadcastList.withIndex()) {
                        val broadcastId = broadcast.broadcastId
                        if (broadcastId == broadcastData?.broadcastId) {
                            i = index
                        }
                    }
                    // The row leaves the DAO, the loop list by id, and both the all list and its
                    // adapter by the found index, so the list and adapter stay in step.
                    broadcastInfoDao().delete(broadcastData)
                    loopBroadcastInfoList.removeAll { it.broadcastId == broadcastData?.broadcastId }
                    loopListAdapter.setData(loopBroadcastInfoList)
                    allBroadcastList.removeAt(i)
                    broadcastAllAdapter.removeAt(i)
                    broadcastAllAdapter.notifyDataSetChanged()
                }
            }

        }))
    }

    /**
     * Page identifier attached to every LogClick here; it matches the name passed to LogView.
     */
    val pageId: String
        get() = "broadcast_list_page"
}
