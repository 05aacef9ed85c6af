/*
 * Lets the user pick which stored voice broadcasts loop, whether playback repeats or plays once,
 * and how long to wait between repeats. initData copies the shop's repeat, interval and chosen ids
 * from ShopConfigManager into broadcastSetting, and initView reads that copy to preselect the
 * interval and the loop or once mode. The broadcast list comes from the DAO into broadcastInfos,
 * which the adapter shares, so clicks change isLooping in place. Saving sends the list and repeat
 * values through updateBroadcastSetting. Only a 2000 response writes the list to the DAO and the
 * values to ShopConfigManager, and posts BroadcastUpdateEvent.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.adapter.BroadcastLoopListSettingAdapter
import com.dianping.horai.base.constants.BroadcastUpdateEvent
import com.dianping.horai.base.manager.OfflineResourceManger
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWBroadcastSetting
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.model.BroadcastInfo
import com.dianping.horai.base.model.BroadcastInterval
import com.dianping.horai.base.sound.broadcastplayer.BroadcastPlayer
import com.dianping.horai.base.sound.broadcastplayer.OnPlayingListener
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.broadcastInfoDao
import com.dianping.horai.base.utils.startActivity
import com.dianping.horai.common.R
import com.dianping.horai.common.showVoiceDialog
import com.dianping.horai.common.updateBroadcastSetting
import com.dianping.horai.view.SelectBroadcastTypeDialog
import com.dianping.model.SimpleMsg
import org.greenrobot.eventbus.EventBus

class BroadcastLoopListSettingFragment : HoraiSettingBaseFragment() {
    /**
     * Narrows the platform's nullable view with !!, so any call before the view exists or after it
     * is destroyed throws.
     */
    override fun getView(): View = super.getView()!!

    //recycler数据
    private var broadcastLoopListSettingAdapter: BroadcastLoopListSettingAdapter? = null
    /**
     * Local working copy that the toggles and interval dialog edit; it reaches ShopConfigManager
     * only after a successful save.
     */
    private var broadcastSetting: OQWBroadcastSetting? = null
    //是否抽屉显示
    private var isShowSide: Boolean = false
    private var mRequest: MApiRequest<OQWResponse>? = null

    /**
     * Interval choices, with time in seconds and a display name. intervalItem indexes this list,
     * and the selection dialog lists the names in the same order, so positions must stay aligned.
     */
    private val intervalItems: ArrayList<BroadcastInterval> = arrayListOf(
            BroadcastInterval(1, "1秒"),
            BroadcastInterval(2, "2秒"),
            BroadcastInterval(3, "3秒"),
            BroadcastInterval(4, "4秒"),
            BroadcastInterval(5, "5秒"),
            BroadcastInterval(10, "10秒"),
            BroadcastInterval(15, "15秒"),
            BroadcastInterval(20, "20秒"),
            BroadcastInterval(25, "25秒"),
            BroadcastInterval(30, "30秒"),
            BroadcastInterval(60, "1分钟"),
            BroadcastInterval(120, "2分钟"),
            BroadcastInterval(300, "5分钟"),
            BroadcastInterval(600, "10分钟"),
            BroadcastInterval(1200, "20分钟"),
            BroadcastInterval(1800, "30分钟"),
            BroadcastInterval(2400, "40分钟"),
            BroadcastInterval(3000, "50分钟"),
            BroadcastInterval(3600, "60分钟")
    )
    //间隔时间选择
    private var intervalItem: Int = 4
    //全部语音广播数据
    private var broadcastInfos:MutableList<BroadcastInfo> = mutableListOf()

    override fun layout(): Int = R.layout.fragment_broadcastlooplist_setting_layout

    override fun initView() {
        broadcastInfos.clear()
        // Detaches the DAO's loaded entities before reloading, so the list is rebuilt from the DAO
        // rather than reusing entity objects loaded earlier.
        broadcastInfoDao().detachAll()
        broadcastInfos.addAll(broadcastInfoDao().loadAll())

        with(view.findViewById<RecyclerView>(R.id.voiceListView)){
            this.isNestedScrollingEnabled = false
            // The adapter holds the same list instance, so in-place isLooping changes followed by
            // notifyDataSetChanged are enough to refresh rows.
            broadcastLoopListSettingAdapter = BroadcastLoopListSettingAdapter(broadcastInfos)
            broadcastLoopListSettingAdapter?.setItemClickListener(object : BroadcastLoopListSettingAdapter.OnItemClickListener {
                override fun onSelect(broadcastInfo: BroadcastInfo) {
                    if (!isFragmentAdded) return

                    // Any change in selection stops preview playback first.
                    BroadcastPlayer.getInstance().stopAll()
                    if (broadcastInfos.isNotEmpty()) {
                        for (broadcastInfo1 in broadcastInfos) {
                            // Matches by id and toggles only the first match, then stops scanning.
                            if (broadcastInfo1?.id == broadcastInfo.id) {
                                broadcastInfo1.isLooping = !broadcastInfo1.isLooping
                                break
                            }
                        }
                        // Counts looping items so the select-all state follows the list: with 3
                        // items all looping, allSelected is true; untoggling one gives 2 != 3, so
                        // it becomes false.
                        var count = 0
                        broadcastInfos.forEach {
                            if (it?.isLooping == true) {
                                count++
                            }
                        }
                        broadcastLoopListSettingAdapter?.allSelected = count == broadcastInfos.size
                        broadcastLoopListSettingAdapter?.notifyDataSetChanged()
                    }
                }

                override fun onPlay(broadcastInfo: BroadcastInfo) {
                    if (!isFragmentAdded) return

                    BroadcastPlayer.getInstance().playSingleOne(broadcastInfo, onPlayingListener)
                }

                override fun onSelectAll(isSelected: Boolean) {
                    if (!isFragmentAdded) return

                    // isSelected is the adapter's current select-all state, and every item gets
                    // its inverse. For example, true sets every isLooping to false.
                    val willSelected = !isSelected
                    BroadcastPlayer.getInstance().stopAll()
                    if (broadcastInfos.isNotEmpty()) {
                        broadcastInfos.forEach {
                            it?.isLooping = willSelected
                        }
                        broadcastLoopListSettingAdapter?.allSelected = willSelected
                        broadcastLoopListSettingAdapter?.notifyDataSetChanged()
                    }
                }
            })
            this.adapter = broadcastLoopListSettingAdapter
        }

        // Looks up the saved repeatInterval among the choices. If no time matches, intervalItem
        // keeps its default index 4, the 5-second entry.
        for (i in 0 until intervalItems.size) {
            val interval = intervalItems[i]
            if (interval?.time == broadcastSetting?.repeatInterval) {
                intervalItem = i
            }
        }

        // repeat == 1 means loop mode. Any other value, or a missing setting, starts in play-once
        // mode.
        if (broadcastSetting != null && broadcastSetting?.repeat == 1) {
            view.findViewById<TextView>(R.id.repeatIntervalView).text = "每间隔" + intervalItems[intervalItem]?.name
            view.findViewById<TextView>(R.id.playLoop).isSelected = true
            view.findViewById<TextView>(R.id.playOnce).isSelected = false
        } else {
            view.findViewById<TextView>(R.id.playLoop).isSelected = false
            view.findViewById<TextView>(R.id.playOnce).isSelected = true
        }
        // Syncs the checkbox icons and the interval row with the selection just set, and writes
        // repeat back into broadcastSetting.
        updateInterval()

        view.findViewById<TextView>(R.id.playLoop).setOnClickListener(listener)
        view.findViewById<TextView>(R.id.playOnce).setOnClickListener(listener)

        //间隔时间点击
        view.findViewById<FrameLayout>(R.id.repeatIntervalLayout).setOnClickListener { showSelectIntervalDialog() }

        //增加新声音
        view.findViewById<TextView>(R.id.addNewVoice).setOnClickListener { showBottomDialog() }

        //开始循环播放:保存声音设置
        view.findViewById<TextView>(R.id.startPlay).setOnClickListener { updateLoopSetting() }
    }

    override fun initData() {
        // Builds a fresh settings object so edits to repeat and repeatInterval stay off the shared
        // config until a save succeeds.
        broadcastSetting = OQWBroadcastSetting().apply {
            repeat = ShopConfigManager.getInstance().broadcastSetting.repeat
            repeatInterval = ShopConfigManager.getInstance().broadcastSetting.repeatInterval
            chosenItemIds = ShopConfigManager.getInstance().broadcastSetting.chosenItemIds
        }
    }

    /**
     * Used only by the save path to require at least one looping broadcast.
     */
    private fun getLoopBroadcasts(): List<BroadcastInfo> =
            broadcastInfos.filter { it.isLooping }

    /**
     * Shows the voice download dialog, logging download and cancel clicks with source 1. After a
     * successful download it replays what was requested: one item plays singly, more than one
     * loops, and either case then calls callFinish. An empty list plays nothing.
     */
    private fun downLoadFile(broadcasts: List<BroadcastInfo>) {
        showVoiceDialog(activity!!, broadcasts, {
            if (!isFragmentAdded) return@showVoiceDialog
            LogClick(this@BroadcastLoopListSettingFragment, getPageId(),
                    "voice_package_download_click",
                    hashMapOf<String, Any>("source" to 1))
        }, {
            if (!isFragmentAdded) return@showVoiceDialog
            LogClick(this@BroadcastLoopListSettingFragment, getPageId(),
                    "cancel_click",
                    hashMapOf<String, Any>("source" to 1))
        }, object : OfflineResourceManger.DownloadListener {
            override fun onStart() {
            }

            override fun onProgress(progress: Float) {
            }

            override fun onSuccess(modifyTime: Long) {
                if (!isFragmentAdded) return

                if (broadcasts.size == 1) {
                    BroadcastPlayer.getInstance().playSingleOne(broadcasts[0], onPlayingListener)
                    callFinish()
                } else if (broadcasts.size > 1) {
                    BroadcastPlayer.getInstance().playBroadCastLoop(broadcasts, onPlayingListener)
                    callFinish()
                }
            }

            override fun onError(error: String?) {
                shortToast(error)
            }

        })
    }

    /**
     * show_side decides whether save and cancel report to onOperateListener or close the screen
     * with finish.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        args?.let {
            isShowSide = it.getBoolean("show_side")
        }
    }

    /**
     * Offers two ways to add a broadcast: a text one opens "editvoice" and a recorded one opens
     * "uploadvoice". Each click is logged before the activity starts.
     */
    private fun showBottomDialog() {
        SelectBroadcastTypeDialog(activity!!).apply {
            setOperateButton({
                LogClick(this@BroadcastLoopListSettingFragment, getPageId(), "new_text_broadcast_click")
                activity?.run {
                    this.startActivity("editvoice")
                }
            }, {
                LogClick(this@BroadcastLoopListSettingFragment, getPageId(), "new_voice_broadcast_click")
                activity?.run {
                    this.startActivity("uploadvoice")
                }
            })
        }.show()
    }

    /**
     * Derives everything from playLoop's selected state. Loop mode shows the interval row, sets
     * repeat to 1 and refreshes the label from intervalItem. Once mode hides the row and sets
     * repeat to 0.
     */
    private fun updateInterval() {
        val isSelected = view.findViewById<TextView>(R.id.playLoop).isSelected

        if (isSelected) {
            view.findViewById<FrameLayout>(R.id.repeatIntervalLayout).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.playOnce).isSelected = false
            view.findViewById<TextView>(R.id.playLoop).setCompoundDrawablesWithIntrinsicBounds(R.drawable.table_checkbox_checked, 0, 0, 0)
            view.findViewById<TextView>(R.id.playOnce).setCompoundDrawablesWithIntrinsicBounds(R.drawable.table_checkbox_unchecked, 0, 0, 0)
            broadcastSetting?.repeat = 1
            view.findViewById<TextView>(R.id.repeatIntervalView).text = "每间隔" + intervalItems[intervalItem]?.name
        } else {
            view.findViewById<FrameLayout>(R.id.repeatIntervalLayout).visibility = View.GONE
            view.findViewById<TextView>(R.id.playOnce).isSelected = false
            view.findViewById<TextView>(R.id.playLoop).setCompoundDrawablesWithIntrinsicBounds(R.drawable.table_checkbox_unchecked, 0, 0, 0)
            view.findViewById<TextView>(R.id.playOnce).setCompoundDrawablesWithIntrinsicBounds(R.drawable.table_checkbox_checked, 0, 0, 0)
            broadcastSetting?.repeat = 0
        }
    }

    /**
     * The action bar's save button runs the same save as the start-play button. Cancel either
     * notifies the host or finishes the screen.
     */
    override fun initActionBar() {
        addOperatorActionBar("门店广播", View.OnClickListener {
            updateLoopSetting()
        }, View.OnClickListener {
            if (isShowSide) {
                onOperateListener?.onCancel()
            } else {
                finish()
            }
        })
    }

    /**
     * Shared by both mode views. It flips the mode no matter which of the two was clicked, then
     * lets updateInterval redraw and record it.
     */
    private val listener = View.OnClickListener {
        if (view.findViewById<TextView>(R.id.playLoop).isSelected) {
            view.findViewById<TextView>(R.id.playLoop).isSelected = false
            view.findViewById<TextView>(R.id.playOnce).isSelected = true
        } else {
            view.findViewById<TextView>(R.id.playOnce).isSelected = false
            view.findViewById<TextView>(R.id.playLoop).isSelected = true
        }
        updateInterval()
    }

    /**
     * Single-choice dialog preselected at intervalItem. Picking an entry stores its time in
     * seconds and sets repeat to 1.
     */
    private fun showSelectIntervalDialog() {
        val builder = AlertDialog.Builder(activity!!)
        val items = arrayOfNulls<String>(intervalItems.size)
        for (i in 0 until intervalItems.size) {
            items[i] = intervalItems[i].name
        }
        builder.setSingleChoiceItems(items, intervalItem) { di, i ->
            BroadcastPlayer.getInstance().stopAll()
            intervalItem = i
            view.findViewById<TextView>(R.id.repeatIntervalView).text = "每间隔" + intervalItems[intervalItem]?.name
            broadcastSetting?.repeatInterval = intervalItems[intervalItem].time
            broadcastSetting?.repeat = 1
            di.dismiss()
        }
        builder.create().show()
    }

    /**
     * Refuses to save when nothing loops. The whole list goes out, including non-looping entries,
     * and a missing setting sends 0 for repeat and interval.
     */
    private fun updateLoopSetting() {
        if (getLoopBroadcasts().isEmpty()) {
            shortToast("请至少选择一个语音广播")
            return
        }

        showProgressDialog("保存中...")
        val broadcastInfoList: MutableList<BroadcastInfo> = broadcastInfos
        //更新设置
        mRequest = updateBroadcastSetting(broadcastInfoList,
                broadcastSetting?.repeat ?: 0,
                broadcastSetting?.repeatInterval ?: 0,
                object : ModelRequestHandler<OQWResponse>() {
                    override fun onRequestFinish(mapiRequest: MApiRequest<OQWResponse>, oqwResponse: OQWResponse) {
                        if (!isFragmentAdded) return

                        dismissProgressDialog()

                        // Only status code 2000 counts as success. It persists the edited list,
                        // copies the three setting fields into ShopConfigManager and resaves it,
                        // then broadcasts the update before closing or notifying the host.
                        if (oqwResponse.statusCode == 2000) {
                            broadcastInfoDao().insertOrReplaceInTx(broadcastInfos)
                            broadcastSetting?.run {
                                ShopConfigManager.getInstance().broadcastSetting.repeat = repeat
                                ShopConfigManager.getInstance().broadcastSetting.repeatInterval = repeatInterval
                                ShopConfigManager.getInstance().broadcastSetting.chosenItemIds = chosenItemIds
                                ShopConfigManager.getInstance().resaveShopConfig()
                            }
                            EventBus.getDefault().post(BroadcastUpdateEvent(true))
                            shortToast("保存成功")
                            if (isShowSide) {
                                onOperateListener?.onSave()
                            } else {
                                finish()
                            }
                        } else {
                            shortToast("保存失败，请重试")
                        }
                    }

                    // On failure nothing local or stored is changed, so the user can simply retry
                    // the save.
                    override fun onRequestFailed(mapiRequest: MApiRequest<OQWResponse>, simpleMsg: SimpleMsg) {
                        if (!isFragmentAdded) return
                        dismissProgressDialog()
                        shortToast("保存失败，请重试")
                    }
                })
    }

    /**
     * Playback callbacks for previews. When the player reports missing TTS files, it hands them to
     * downLoadFile, which restarts playback once the download succeeds. Player errors with a
     * message are shown as a toast.
     */
    private val onPlayingListener = object : OnPlayingListener<BroadcastInfo> {
        override fun onPlaying(broadcastInfo: BroadcastInfo?) {

        }

        override fun onNeedDownloadTTSFile(broadcasts: MutableList<BroadcastInfo>?, isSingle: Boolean) {
            if (!isFragmentAdded) return

            broadcasts?.run {
                downLoadFile(this)
            }
        }

        override fun onErrorWithMsg(msg: String?) {
            if (!isFragmentAdded) return

            msg?.run {
                shortToast(this)
            }
        }
    }

    /**
     * Host callback used when the screen is shown as a side drawer (show_side set).
     */
    var onOperateListener: OnOperateListener? = null

    interface OnOperateListener {
        fun onSave()

        fun onCancel()
    }

    /**
     * Clears the player's listener on stop so later playback events no longer reach this fragment.
     */
    override fun onStop() {
        super.onStop()
        BroadcastPlayer.getInstance().setOnPlayListener(null)
    }

    /**
     * Page id attached to every click log sent from this screen.
     */
    private fun getPageId(): String {
        return "broadcast_list_page"
    }
}
