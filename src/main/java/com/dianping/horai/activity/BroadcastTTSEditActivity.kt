/*
 * Lets the user create or edit a text broadcast: a title, up to 200 characters of content, a
 * weekday and time window, and a volume, with a spoken preview through the shared BroadcastPlayer.
 * initView reads an optional BroadcastInfo from the intent and fills the form from it, which also
 * decides between create and edit mode. View listeners write the chosen period and volume into the
 * fields timePeriod and volume. submitVoice validates the form, copies it into broadcastData and
 * sends it with editBroadcastSetting. On a successful response it stores the record locally, posts
 * a BroadcastUpdateEvent and finishes.
 */
package com.dianping.horai.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.constants.BroadcastUpdateEvent
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.OfflineResourceManger
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.mapimodel.OQWTimePeriodConfig
import com.dianping.horai.base.mapimodel.OQWTimePeriodConfigItem
import com.dianping.horai.base.model.BroadcastInfo
import com.dianping.horai.base.sound.broadcastplayer.BroadcastPlayer
import com.dianping.horai.base.sound.broadcastplayer.OnPlayingListener
import com.dianping.horai.base.utils.broadcastInfoDao
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.common.editBroadcastSetting
import com.dianping.horai.common.showVoiceDialog
import com.dianping.horai.view.DragProgressView
import com.dianping.horai.view.SelectTimeGroupCellView
import com.dianping.model.SimpleMsg
import org.greenrobot.eventbus.EventBus
import java.util.regex.Pattern

class BroadcastTTSEditActivity : BaseHoraiActivity() {
    /**
     * Set only from the "broadcast_data" intent extra in initView; in create mode it stays null
     * until submitVoice builds a new BroadcastInfo.
     */
    var broadcastData: BroadcastInfo? = null
    /**
     * Cleared in initView when an extra is present; it chooses the request mode and the success
     * toast in submitVoice.
     */
    var isCreate: Boolean = true
    /**
     * The single period that gets submitted; edit mode swaps in the first parsed period, and
     * onChange then mutates that same object in place.
     */
    var timePeriod = OQWTimePeriodConfigItem()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broadcast_edit_tts_layout)
        initView()
        val map = HashMap<String, Any>()
        // Reads isCreate, so initView must already have run: 1 is logged for a new broadcast, 2
        // for an edit.
        map.put("status", if (isCreate) 1 else 2)
        LogView(this, pageName(), map)
    }

    /**
     * Starts at 1 and is overwritten by the stored volume in edit mode and by the drag view; both
     * playTTS and submitVoice read it.
     */
    var volume: Int = 1
    /**
     * Only onChange matters; it stores weekday selection and start/end strings into timePeriod,
     * and onRemove is ignored.
     */
    private var onStateChangedListener = object : SelectTimeGroupCellView.OnStateChangedListener {
        override fun onRemove(id: String, view: View) {
        }

        override fun onChange(id: String, selectedList: List<Int>, startTime: String, endTime: String) {
            timePeriod.weekdayBits = selectedList.toIntArray()
            timePeriod.timeBegin = startTime
            timePeriod.timeEnd = endTime
        }
    }
    @Suppress("LocalVariableName")
    private val onPlayingListener = object : OnPlayingListener<BroadcastInfo> {
        override fun onErrorWithMsg(msg: String?) {
            if (isFinishing) return
            showToast(msg?:"试听异常")
        }

        // After the download succeeds, the preview is replayed, either just the first broadcast
        // when isSingle is set or the whole list.
        override fun onNeedDownloadTTSFile(broadcasts: List<BroadcastInfo>?, isSingle: Boolean) {
            if (isFinishing) return
            this@BroadcastTTSEditActivity.showVoiceDialog(broadcasts!!,
                    onSureOnClick = {
                        //同意下载
                        val map = HashMap<String, Any>()
                        map["source"] = 1
                        LogClick(this, pageName(), "voice_package_download_click", map)
                    }, onCancelOnClick = {
                //拒绝下载
                val map = HashMap<String, Any>()
                map["source"] = 1
                LogClick(this, pageName(), "cancel_click", map)
            },
                    downloadListener = object : OfflineResourceManger.DownloadListener {
                        override fun onProgress(progress: Float) {
                        }

                        override fun onSuccess(id: Long) {
                            if (isSingle) {
                                play(broadcasts.take(1))
                            } else {
                                play(broadcasts)
                            }
                        }

                        override fun onStart() {
                        }

                        override fun onError(error: String?) {
                        }
                    })
        }

        override fun onPlaying(broadcastInfo: BroadcastInfo?) {
            if (isFinishing) return
            runOnUiThread {
                // The tag records play state for the click handler: "play" means audio is running
                // (pause icon), so the next tap stops instead of starting.
                if (broadcastInfo?.isPlaying == true) {
                    findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_pause), null, null, null)
                    findViewById<TextView>(R.id.playBtn).tag = "play"
                } else {
                    findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_play), null, null, null)
                    findViewById<TextView>(R.id.playBtn).tag = "stopMedia"
                }
            }
        }
    }

    /**
     * One item plays once, several play in a loop, and an empty list does nothing.
     */
    private fun play(broadcasts: List<BroadcastInfo>) {
        if (broadcasts.size == 1) {
            BroadcastPlayer.getInstance().playSingleOne(broadcasts[0], onPlayingListener)
        } else if (broadcasts.size > 1) {
            BroadcastPlayer.getInstance().playBroadCastLoop(broadcasts, onPlayingListener)
        }
    }

    private fun playSingleOne() {
        // Plays the stored broadcastData, not the text currently in the editor.
        BroadcastPlayer.getInstance().playSingleOne(broadcastData, onPlayingListener)
    }

    @SuppressLint("SetTextI18n")
    fun initView() {
        BroadcastPlayer.getInstance().setOnPlayListener(onPlayingListener)

        val titleHint = SpannableString("请填写广播名称，便于查找")
        // The true flag makes 15 a dip size; the span covers the whole hint.
        val titleHintFontSize = AbsoluteSizeSpan(15, true)
        titleHint?.setSpan(titleHintFontSize, 0, titleHint.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<EditText>(R.id.titleInput).setHint(SpannedString(titleHint))

        val contentHint = SpannableString("请输入要广播内容，最多200字")
        val contentHintFontSize = AbsoluteSizeSpan(15, true)
        contentHint.setSpan(contentHintFontSize, 0, contentHint.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<EditText>(R.id.contentInput).setHint(SpannedString(contentHint))

        val inputFilter: InputFilter = object : InputFilter {
            // Negated character class: a match is any character outside ASCII letters and digits,
            // the CJK range and the listed punctuation.
            var pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.?!:;…~_\\-\"\"/@*+'()<>{}/[/]()<>{}\\[\\]=%&\$|\\/♀♂#¥£¢€\"^` ，。？！：；……～“”、“（）”、（——）‘’＠‘·’＆＊＃《》￥《〈〉》〈＄〉［］￡［］｛｝｛｝￠【】【】％〖〗〖〗／〔〕〔〕＼『』『』＾「」「」｜﹁﹂｀．]")

            // One disallowed character rejects the whole inserted chunk, e.g. pasting "ab"
            // followed by an emoji inserts nothing and shows the toast; returning null keeps the
            // input unchanged.
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                val matcher = source?.let { pattern.matcher(it) }
                return if (matcher?.find() == true) {
                    showToast("不可以输入emoji表情和颜文字哦！")
                    ""
                } else {
                    null
                }
            }
        }
        // Assigning the array replaces any filters already on the field, so the 200 limit is
        // enforced only by the counter and submitVoice.
        findViewById<EditText>(R.id.contentInput).filters = arrayOf(inputFilter)
        findViewById<EditText>(R.id.contentInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Counts UTF-16 chars of the whole field, e.g. 12 characters show "12/200"; 0
                // greys the play button.
                val contentLength: Int = findViewById<EditText>(R.id.contentInput).text.toString().length
                findViewById<TextView>(R.id.textCountView).text = "$contentLength/200"
                if (contentLength == 0) {
                    findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_play_gray), null, null, null)
                    findViewById<TextView>(R.id.playBtn).setTextColor(resources.getColor(R.color.light_gray))
                } else {
                    findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_play), null, null, null)
                    findViewById<TextView>(R.id.playBtn).setTextColor(resources.getColor(R.color.theme_color))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<TextView>(R.id.playBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Any tag other than "play" (including null before the first callback) starts a
                // preview of the current text.
                if (!"play".equals(findViewById<TextView>(R.id.playBtn).tag)) {
                    val content = findViewById<EditText>(R.id.contentInput).text.toString()
                    if (!TextUtils.isEmpty(content)) {
                        playTTS(content)
                    } else {
                        showToast("请输入广播内容")
                    }
                } else {
                    BroadcastPlayer.getInstance().stopAll()
                }
            }

        })

        var commitText = "新增广播"
        // A present extra switches the screen into edit mode and pre-fills every control.
        broadcastData = intent.getParcelableExtra<BroadcastInfo>("broadcast_data")
        if (broadcastData != null) {
            isCreate = false
            commitText = "编辑广播"
            findViewById<EditText>(R.id.titleInput).setText(broadcastData?.title)
            // Puts the cursor after the existing title; an absent title gives position 0.
            findViewById<EditText>(R.id.titleInput).setSelection(broadcastData?.title?.length ?: 0)
            findViewById<EditText>(R.id.contentInput).setText(broadcastData?.content)
            if (TextUtils.isEmpty(broadcastData?.content)) {
                findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_play_gray), null, null, null)
                findViewById<TextView>(R.id.playBtn).setTextColor(resources.getColor(R.color.light_gray))
            } else {
                findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_play), null, null, null)
                findViewById<TextView>(R.id.playBtn).setTextColor(resources.getColor(R.color.theme_color))
            }

            //展示时间
            if (!TextUtils.isEmpty(broadcastData?.timePeriod)) {
                // The JSON is parsed with Gson and only the first period is used; missing data
                // falls back to all seven days and 00:00–23:59.
                val periodObj = AppContext.getGson().fromJson<OQWTimePeriodConfig>(broadcastData?.timePeriod, OQWTimePeriodConfig::class.java)
                if (periodObj?.periods != null && periodObj.periods.isNotEmpty()) {
                    timePeriod = periodObj.periods[0]
                    if (timePeriod.weekdayBits != null && timePeriod.weekdayBits.isNotEmpty()) {
                        findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setDate(
                                timePeriod.weekdayBits.toMutableList())
                    } else {
                        findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setDate(
                                mutableListOf<Int>(1, 1, 1, 1, 1, 1, 1))
                    }
                    // The default range applies only when both ends are empty; a single empty end
                    // is passed through as-is.
                    if (TextUtils.isEmpty(timePeriod.timeBegin) && TextUtils.isEmpty(timePeriod.timeEnd)) {
                        findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setTime("00:00", "23:59")
                    } else {
                        findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setTime(timePeriod.timeBegin, timePeriod.timeEnd)
                    }
                } else {
                    findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setDate(
                            mutableListOf<Int>(1, 1, 1, 1, 1, 1, 1))
                    findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setTime("00:00", "23:59")
                }
            } else {
                findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setDate(mutableListOf<Int>(1, 1, 1, 1, 1, 1, 1))
                findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setTime("00:00", "23:59")
            }

            // A null stored volume falls back to 1 before being pushed into the drag view.
            volume = broadcastData?.volume ?: 1
            findViewById<DragProgressView>(R.id.voiceSeekView).current = volume
        }

        // Confirm validates and submits; cancel closes without saving.
        initOperateBar(commitText,
                {
                    LogClick(this, pageName(), "complete_click")
                    submitVoice()
                }, {
            LogClick(this, pageName(), "cancel_click")
            finish()
        })
        // In create mode the period view gets no setDate/setTime here, so timePeriod keeps its
        // default until the user changes the selection.
        findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).onStateChangedListener = onStateChangedListener

        findViewById<DragProgressView>(R.id.voiceSeekView).setOnChange(object : DragProgressView.OnItemChange {
            override fun change(position: Int) {
                this@BroadcastTTSEditActivity.volume = position
            }
        })
    }

    fun playTTS(content: String) {
        // A throwaway record used only for preview: the content and current volume are the
        // meaningful fields, and it is never saved.
        val broadcastInfo = BroadcastInfo(0L, 0, 0, "", content, 0, 0, 1, "", false, "", volume, -1)
        BroadcastPlayer.getInstance().playSingleOne(broadcastInfo, onPlayingListener)
    }

    override fun onStart() {
        super.onStart()
        // Resets the button to the active play look regardless of content, so an empty field looks
        // playable until its text next changes.
        findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_play), null, null, null)
        findViewById<TextView>(R.id.playBtn).setTextColor(resources.getColor(R.color.theme_color))

    }

    /**
     * Checks content before title; the progress dialog appears only after all three checks pass,
     * so an early return leaves no dialog to dismiss.
     */
    fun submitVoice() {
        val content = findViewById<EditText>(R.id.contentInput).text.toString()
        if (content.isEmpty()) {
            showToast("请输入广播内容")
            return
        }
        // Same limit the counter shows; e.g. 201 characters are refused here, even though input
        // was not capped while typing.
        if (content.length > 200) { //200字
            showToast("广播内容字数过多，请调整后保存")
            return
        }
        val myTitle = findViewById<EditText>(R.id.titleInput).text.toString()
        if (myTitle.isEmpty()) {
            showToast("请输入广播标题")
            return
        }
        showProgressDialog("保存中...")
        if (broadcastData == null) {
            broadcastData = BroadcastInfo()
        }
        // The local copy is updated before the request so the success path can persist exactly
        // what was sent; on failure it keeps the edited values in memory.
        broadcastData?.let {
            it.title = myTitle //标题
            it.type = 1 //文字广播
            it.content = content //文字广播文案
            val periodObj = OQWTimePeriodConfig()
            periodObj.periods = arrayOf(timePeriod)
            it.timePeriod = AppContext.getGson().toJson(periodObj)
            it.volume = volume
        }
        // A new broadcast sends id 0; the request gets its own config object wrapping the same
        // timePeriod instance, plus volume and the literal 1.
        addAutoAbortRequest(editBroadcastSetting(isCreate,
                myTitle, content, broadcastData?.broadcastId ?: 0,
                OQWTimePeriodConfig().apply {
                    periods = arrayOf(timePeriod)
                }, volume, 1, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                // Skips UI work once the activity is closing.
                if (isFinishing) return
                dismissProgressDialog()
                showToast("保存失败，请检查网络后重试")
            }

            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                if (isFinishing) return
                dismissProgressDialog()
                // Only 2000 counts as success; 1009 has its own message, and any other code or a
                // null result shows the generic failure.
                if (result?.statusCode == 2000) {
                    if (isCreate) {
                        showToast("创建成功")
                    } else {
                        showToast("保存成功")
                    }
                    // Persisted locally only after the server accepts it, then the result code and
                    // event are sent before closing.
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


    override fun onStop() {
        super.onStop()

        // Stops any preview once the screen is no longer visible.
        BroadcastPlayer.getInstance().stopAll()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener registered in initView.
        BroadcastPlayer.getInstance().setOnPlayListener(null)
    }

    private fun showToast(str: String) {
        // All messages on this screen go through this short toast.
        HoraiToastUtil.showShort(this@BroadcastTTSEditActivity, str)
    }

    override fun pageName(): String {
        return "text_broadcast_page"
    }
}
