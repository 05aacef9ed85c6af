/*
 * Edits the volume and weekly play schedule of a default broadcast that arrives as an intent
 * extra, and lets the user preview it. initView reads the BroadcastInfo, fills the schedule picker
 * and volume slider, and wires listeners that write back into the shared fields timePeriod and
 * volume. submitVoice copies those fields into broadcastData and sends them to the server. On
 * status 2000 it saves the broadcast locally, posts BroadcastUpdateEvent, sets result 321 and
 * finishes. One PlayingListener is registered with the shared BroadcastPlayer and switches the
 * play button between play and pause through its tag; playback stops in onStop and the listener is
 * cleared in onDestroy.
 */
package com.dianping.horai.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.constants.BroadcastUpdateEvent
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.mapimodel.OQWTimePeriodConfig
import com.dianping.horai.base.mapimodel.OQWTimePeriodConfigItem
import com.dianping.horai.base.manager.OfflineResourceManger
import com.dianping.horai.base.model.BroadcastInfo
import com.dianping.horai.base.sound.broadcastplayer.BroadcastPlayer
import com.dianping.horai.base.sound.broadcastplayer.OnPlayingListener
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.broadcastInfoDao
import com.dianping.horai.base.utils.shortToast
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.common.editBroadcastSetting
import com.dianping.horai.common.showVoiceDialog
import com.dianping.horai.view.DragProgressView
import com.dianping.horai.view.SelectTimeGroupCellView
import com.dianping.model.SimpleMsg

import org.greenrobot.eventbus.EventBus

class BroadcastMediaDefaultEditActivity : BaseHoraiActivity() {
    /**
     * Picks the playback mode by size: one item plays once, two or more loop, and an empty list
     * does nothing. It is used to retry a multi-item preview after a voice download.
     */
    fun play(broadcasts: List<BroadcastInfo>) {
        if (broadcasts.size == 1) {
            BroadcastPlayer.getInstance().playSingleOne(broadcasts[0], onPlayingListener)
        } else if (broadcasts.size > 1) {
            BroadcastPlayer.getInstance().playBroadCastLoop(broadcasts, onPlayingListener)
        }
    }

    /**
     * Previews the current broadcastData. The play button copies the unsaved slider volume into it
     * first, so the preview uses that volume.
     */
    internal fun playSingleOne() {
        BroadcastPlayer.getInstance().playSingleOne(broadcastData, onPlayingListener)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broadcast_edit_default_layout)
        initView()
        val map = HashMap<String, Any>()
        // 1 when creating a broadcast, 2 when editing an existing one
        map["status"] = if (isCreate) 1 else 2
        // Runs after initView because isCreate is only set from the intent extra there; before
        // that it still holds its default true.
        LogView(this, pageName(), map)
    }

    /**
     * Resets the button to its idle state each time the screen is shown, matching onStop, which
     * stops any playback.
     */
    override fun onStart() {
        super.onStart()
        findViewById<TextView>(R.id.playBtn)
                .setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.icon_play), null, null, null)
        findViewById<TextView>(R.id.playBtn)
                .setTextColor(resources.getColor(R.color.theme_color))
        // The tag is the button's state flag, which the click handler reads to choose between stop
        // and play.
        findViewById<TextView>(R.id.playBtn).tag = TAG_PERPARE
    }

    /**
     * Only compared against the play button's tag; PlayingListener sets these values.
     */
    val TAG_PERPARE = "play"
    val TAG_PALYING = "playing"

    /**
     * Null until initView reads the extra; submitVoice creates a fresh BroadcastInfo if it is
     * still null.
     */
    var broadcastData: BroadcastInfo? = null
    /**
     * Derived from broadcastId < 0: an id of -1 means create (logged as status 1), and an id of 5
     * means edit (status 2).
     */
    var isCreate = true

    fun initView() {
        // Registers the shared listener before any preview can start.
        BroadcastPlayer.getInstance().setOnPlayListener(onPlayingListener)
        findViewById<TextView>(R.id.playBtn).setOnClickListener {
            // Toggles playback: while playing, the tap stops everything; otherwise it starts a
            // preview.
            if (TAG_PALYING == findViewById<TextView>(R.id.playBtn).tag) {
                BroadcastPlayer.getInstance().stopAll()
            } else {
                broadcastData?.volume = volume
                playSingleOne()
            }
        }
        broadcastData = intent.getParcelableExtra<BroadcastInfo>("broadcast_data")
        broadcastData?.let { it ->
            isCreate = it.broadcastId < 0
            findViewById<TextView>(R.id.titleTextView).text = it.title
            showVoiceFileView(it.content)
            // Falls back to every day, 00:00 to 23:59, when the stored schedule is empty, parses
            // to null or has no periods.
            if (!TextUtils.isEmpty(it.timePeriod)) {
                val config = AppContext.getGson().fromJson<OQWTimePeriodConfig>(it.timePeriod, OQWTimePeriodConfig::class.java)
                if (config == null || config.periods == null || config.periods.size == 0) {
                    // Seven 1s select all seven weekdays in the picker.
                    findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setDate(arrayListOf(1, 1, 1, 1, 1, 1, 1))
                    findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setTime("00:00", "23:59")
                } else {
                    // Only the first stored period is loaded, and timePeriod now refers to that
                    // object, so later picker edits change it in place. submitVoice sends back a
                    // single period.
                    timePeriod = config.periods[0]
                    if (timePeriod.weekdayBits != null && timePeriod.weekdayBits.isNotEmpty()) {
                        findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setDate(timePeriod.weekdayBits.toMutableList())
                    } else {
                        findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setDate(arrayListOf(1, 1, 1, 1, 1, 1, 1))
                    }
                    // The default times apply only when both are empty; if just one is empty, both
                    // are passed to the picker unchanged.
                    if (TextUtils.isEmpty(timePeriod.timeBegin) && TextUtils.isEmpty(timePeriod.timeEnd)) {
                        findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setTime("00:00", "23:59")
                    } else {
                        findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setTime(timePeriod.timeBegin, timePeriod.timeEnd)
                    }
                }
            } else {
                findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setDate(arrayListOf(1, 1, 1, 1, 1, 1, 1))
                findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setTime("00:00", "23:59")
            }
            // The field and the slider start from the stored volume, so saving without touching
            // the slider keeps it.
            volume = it.volume
            findViewById<DragProgressView>(R.id.voiceSeekView).current = volume
        }
        // Complete saves through submitVoice; cancel closes the screen without saving.
        initOperateBar("编辑广播", {
            LogClick(this, pageName(), "complete_click")
            submitVoice()
        }, {
            LogClick(this, pageName(), "cancel_click")
            finish()
        })

        // From here on, every picker change overwrites the weekdays and times of timePeriod.
        findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).onStateChangedListener = onStateChangedListener
        findViewById<DragProgressView>(R.id.voiceSeekView).setOnChange { progress -> volume = progress }
    }

    /**
     * The single schedule period that submitVoice sends. It stays an empty item if the extra has
     * no usable config.
     */
    var timePeriod = OQWTimePeriodConfigItem()

    private val onStateChangedListener = object : SelectTimeGroupCellView.OnStateChangedListener {
        override fun onRemove(id: String, view: View) {
        }

        // Replaces the weekday selection and both times as one unit; removals are ignored.
        override fun onChange(id: String, selectedList: List<Int>, startTime: String, endTime: String) {
            timePeriod.weekdayBits = selectedList.toIntArray()
            timePeriod.timeBegin = startTime
            timePeriod.timeEnd = endTime
        }
    }

    /**
     * Starts at 1 and follows the slider; it is copied into broadcastData on preview and on save.
     */
    var volume = 1

    /**
     * Shows a progress dialog and fills broadcastData from the screen's fields. It then sends the
     * change as type 3 with the single-period schedule, and handles the reply by status code.
     */
    private fun submitVoice() {
        showProgressDialog("保存中...")
        if (broadcastData == null) {
            broadcastData = BroadcastInfo()
        }
        broadcastData?.run {
            // Type 3 matches the type argument passed to editBroadcastSetting below.
            type = 3
        }
        val timePeriods = OQWTimePeriodConfig()
        timePeriods.periods = arrayOf(timePeriod)
        broadcastData?.run {
            // Inside run, timePeriod resolves to broadcastData's string field, so the schedule is
            // stored as JSON, not as the activity's item.
            timePeriod = AppContext.getGson().toJson(timePeriods)
        }
        broadcastData?.run {
            // The qualified this is needed because a bare volume inside run would mean
            // broadcastData's own volume.
            volume = this@BroadcastMediaDefaultEditActivity.volume
        }
        val isCreate = this.isCreate
        // A title is needed for the request, so a built-in name is used when the broadcast has
        // none.
        val name = broadcastData?.title ?: "内置默认广播"
        val fileId = broadcastData?.oldId.toString()
        // broadcastData was made non-null above, so the 0 fallback is not reached here.
        val id = broadcastData?.broadcastId ?: 0
        addAutoAbortRequest(editBroadcastSetting(isCreate, name, fileId, id, timePeriods, volume, 3, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                // Skips the dialog and toast once the activity is closing.
                if (isFinishing) {
                    return
                }
                dismissProgressDialog()
                showToast("保存失败，请检查网络后重试")
            }

            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                if (isFinishing) {
                    return
                }
                dismissProgressDialog()
                // 2000 means saved; 1009 means the broadcast limit is reached; any other result,
                // including null, is treated as a failure.
                if (result?.statusCode == 2000) {
                    showToast("保存成功")
                    // The local record is written only after the server accepts the change, then
                    // other screens are notified through the event.
                    broadcastInfoDao().insertOrReplace(broadcastData)
                    setResult(321)
                    EventBus.getDefault().post(BroadcastUpdateEvent(true))
                    finish()
                } else if (result?.statusCode == 1009) {
                    showToast("无法添加更多广播，请删除已有广播后再次尝试")
                } else {
                    showToast("保存失败，请检查网络后重试")
                }
            }
        }))
    }

    /**
     * Shows the broadcast content as the file label and puts the play button in its idle state.
     */
    private fun showVoiceFileView(content: String) {
        findViewById<TextView>(R.id.fileNameView).text = content
        findViewById<TextView>(R.id.fileNameView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.playBtn)
                .setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.icon_play), null, null, null)
        findViewById<TextView>(R.id.playBtn)
                .setTextColor(resources.getColor(R.color.theme_color))
        findViewById<TextView>(R.id.playBtn).tag = TAG_PERPARE
    }


    override fun onStop() {
        super.onStop()
        // Stops any preview when the screen is no longer visible.
        BroadcastPlayer.getInstance().stopAll()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the listener so the player singleton no longer calls back into this destroyed
        // activity.
        BroadcastPlayer.getInstance().setOnPlayListener(null)
    }

    private fun showToast(msg: String) {
        HoraiToastUtil.showShort(this, msg)
    }

    override fun pageName(): String {
        return "voice_broadcast_page"
    }

    /**
     * One instance is passed both to setOnPlayListener and to every play call, so all callbacks
     * reach the same handler.
     */
    private val onPlayingListener = PlayingListener()

    private inner class PlayingListener : OnPlayingListener<BroadcastInfo> {
        override fun onPlaying(broadcastInfo: BroadcastInfo?) {
            // A playing item shows the pause icon with the playing tag; a null item or one that is
            // not playing restores the play icon and idle tag.
            if (broadcastInfo != null && broadcastInfo.isPlaying) {
                findViewById<TextView>(R.id.playBtn)
                        .setCompoundDrawablesWithIntrinsicBounds(
                                resources.getDrawable(R.drawable.icon_pause), null, null, null)
                findViewById<TextView>(R.id.playBtn).tag = TAG_PALYING
            } else {
                findViewById<TextView>(R.id.playBtn)
                        .setCompoundDrawablesWithIntrinsicBounds(
                                resources.getDrawable(R.drawable.icon_play), null, null, null)
                findViewById<TextView>(R.id.playBtn).tag = TAG_PERPARE
            }
        }

        override fun onErrorWithMsg(msg: String?) {
            if (isFinishing) {
                return
            }
            shortToast(msg ?: "试听异常")
        }

        // Called when the voice files must be downloaded first; broadcasts must be non-null here.
        // After a successful download, it retries the same way: a single preview or the list
        // through play.
        override fun onNeedDownloadTTSFile(broadcasts: List<BroadcastInfo>?, isSingle: Boolean) {
            if (isFinishing) {
                return
            }
            showVoiceDialog(this@BroadcastMediaDefaultEditActivity, broadcasts!!,
                    {
                        val map = HashMap<String, Any>()
                        map["source"] = 1
                        LogClick(this, pageName(), "voice_package_download_click", map)
                    }, {
                val map = HashMap<String, Any>()
                map["source"] = 1
                LogClick(this, pageName(), "cancel_click", map)
            }, object : OfflineResourceManger.DownloadListener {
                override fun onSuccess(id: Long) {
                    if (isSingle) {
                        playSingleOne()
                    } else {
                        play(broadcasts)
                    }
                }

                // Only success is acted on; error, start and progress leave the screen unchanged.
                override fun onError(error: String?) {

                }

                override fun onStart() {

                }

                override fun onProgress(progress: Float) {

                }
            })
        }

    }
}
