/*
 * Screen for creating or editing a text broadcast: the user enters a title and up to 200
 * characters of content, can preview the content through MediaManager, and picks whether it loops
 * and at what interval. initView fills the form from an optional BroadcastInfo extra, which puts
 * the screen into edit mode through isCreate and sets the chosen intervalItem index. submitVoice
 * checks the form and posts it to the server as key/value pairs. Only when the server reports
 * success does it write the record to the local DAO, set a result and post a list refresh event.
 * Playback state reaches the play button through EventBus events, which set the button's tag; the
 * click handler reads that tag to choose between play and stop.
 */
package com.dianping.horai.activity

import com.dianping.horai.base.base.BaseHoraiActivity
import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.R
import com.dianping.horai.base.utils.mapiService
import com.dianping.horai.constants.CommonConstants
import com.dianping.horai.constants.MAPI
import com.dianping.horai.constants.MediaBroadcastEvent
import com.dianping.horai.manager.config.LocalConfigManager
import com.dianping.horai.mapimodel.OQWBroadcastItem
import com.dianping.horai.mapimodel.OQWResponse
import com.dianping.horai.model.BroadcastInfo
import com.dianping.horai.model.BroadcastInterval
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.utils.MediaManager
import com.dianping.horai.utils.app
import com.dianping.horai.utils.broadcastInfoDao
import com.dianping.horai.view.SwitchView
import com.dianping.model.SimpleMsg
import com.meituan.epassport.utils.ToastUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.regex.Pattern

class EditVoiceActivity : BaseHoraiActivity() {

    /**
     * Holds the record passed in for editing; null means create mode until submitVoice creates one
     * to mirror the submitted values.
     */
    var broadcastData: BroadcastInfo? = null

    /**
     * Choices for the repeat interval, where time is in seconds and name is the label shown; the
     * dialog lists them in this order and intervalItem indexes into this array.
     */
    private val intervalItems = arrayOf(
        BroadcastInterval(1, "1s"),
        BroadcastInterval(2, "2s"),
        BroadcastInterval(3, "3s"),
        BroadcastInterval(4, "4s"),
        BroadcastInterval(5, "5s"),
        BroadcastInterval(10, "10s"),
        BroadcastInterval(15, "15s"),
        BroadcastInterval(20, "20s"),
        BroadcastInterval(25, "25s"),
        BroadcastInterval(30, "30s"),
        BroadcastInterval(60, "1min"),
        BroadcastInterval(120, "2min"),
        BroadcastInterval(300, "5min"),
        BroadcastInterval(600, "10min"),
        BroadcastInterval(1200, "20min"),
        BroadcastInterval(1800, "30min"),
        BroadcastInterval(2400, "40min"),
        BroadcastInterval(3000, "50min"),
        BroadcastInterval(3600, "60min")
    )

    //5s
    private var intervalItem = 4

    /**
     * Stays true unless initView finds an edit extra; it decides the operate type, the success
     * toast, whether broadcastId is sent and the logged status.
     */
    var isCreate = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate, so the screen is laid out in landscape
        // on tablets and in portrait otherwise.
        requestedOrientation = if (LocalConfigManager.screenConfig == CommonConstants.TABLET_MODE) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_voice_layout)
        initView()
        // Registered here and unregistered in onDestroy, so onEvent receives playback events for
        // the activity's whole lifetime.
        EventBus.getDefault().register(this);
        val paramsMap = HashMap<String, Any>()
        // Reads isCreate after initView has run, so an edit screen logs status 2 and a new one
        // logs 1.
        paramsMap["status"] = if (!isCreate) 2 else 1
        LogView(this, pageName(), paramsMap)
    }

    fun initView() {
        var titleHint = SpannableString("请填写广播名称，便于查找")
        val textFont = AbsoluteSizeSpan(15, true)
        titleHint.setSpan(textFont, 0, titleHint.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<EditText>(R.id.titleInput).hint = SpannedString(titleHint)

        var contentHint = SpannableString("请输入要广播内容，最多200字")
        val textFont2 = AbsoluteSizeSpan(15, true)
        contentHint.setSpan(textFont2, 0, contentHint.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<EditText>(R.id.contentInput).hint = SpannedString(contentHint)
        // Rejects any typed or pasted chunk that contains a character outside the allowed set of
        // letters, digits, CJK ideographs and the listed punctuation.
        val filter = object : InputFilter {
            var pattern =
                Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.?!:;…~_\\-\"\"/@*+'()<>{}/[/]()<>{}\\[\\]=%&$|\\/♀♂#¥£¢€\"^` ，。？！：；……～“”、“（）”、（——）‘’＠‘·’＆＊＃《》￥《〈〉》〈＄〉［］￡［］｛｝｛｝￠【】【】％〖〗〖〗／〔〕〔〕＼『』『』＾「」「」｜﹁﹂｀．]")

            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                // The negated class matches a single disallowed character, so find() on the
                // inserted source succeeds if even one such character is present.
                val matcher = pattern.matcher(source)
                if (matcher.find()) {
                    ToastUtil.show(this@EditVoiceActivity, "不可以输入emoji表情和颜文字哦！")
                    // Under the InputFilter contract an empty result drops the whole insertion,
                    // while the null returned below keeps the source as typed.
                    return ""
                }
                return null
            }

        }
        // Assigning a new array replaces any filters the field had before.
        findViewById<EditText>(R.id.contentInput).filters = arrayOf(filter)
        findViewById<EditText>(R.id.contentInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Counts the field's current text rather than s, shows it against 200, and greys out
            // the play button when the count is zero.
            override fun afterTextChanged(s: Editable?) {
                val count = findViewById<EditText>(R.id.contentInput).text.toString().length
                findViewById<TextView>(R.id.textCountView).text = "$count/200"
                if (count == 0) {
                    findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.icon_play_gray),
                        null,
                        null,
                        null
                    )
                    findViewById<TextView>(R.id.playBtn).setTextColor(resources.getColor(R.color.light_gray))
                } else {
                    findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(R.drawable.icon_play),
                        null,
                        null,
                        null
                    )
                    findViewById<TextView>(R.id.playBtn).setTextColor(resources.getColor(R.color.theme_color))
                }
            }

        })
        findViewById<TextView>(R.id.playBtn).setOnClickListener {
            // The tag is set by onEvent and is "play" while media is playing, so a click then
            // stops playback; any other value, including no tag yet, starts a preview of the
            // content.
            if ("play" != findViewById<TextView>(R.id.playBtn).tag) {
                val content = findViewById<EditText>(R.id.contentInput)
                    .text
                    .toString()
                if (!TextUtils.isEmpty(content)) {
                    // Only the content is passed for preview; the title plays no part.
                    MediaManager.getInstance(app())
                        .play(-1, "", content, "", 1)
                } else {
                    ToastUtil.show(this, "请输入广播内容")
                }
            } else {
                MediaManager.getInstance(app())
                    .stop()
            }
        }
        // Loop defaults to on for a new broadcast; the edit branch below overrides it with the
        // saved value.
        findViewById<SwitchView>(R.id.switchLoop).setOpened(true)
        findViewById<FrameLayout>(R.id.repeatIntervalLayout).setOnClickListener {
            showSelectIntervalDialog()
        }
        findViewById<TextView>(R.id.repeatIntervalView).setOnClickListener {
            showSelectIntervalDialog()

        }

        //编辑广播
        var title: String = "新增广播"
        // A present extra means an existing broadcast is being edited.
        broadcastData = intent?.getParcelableExtra("broadcast_data") as BroadcastInfo?
        if (broadcastData != null) {
            isCreate = false
            title = "编辑广播"
            findViewById<EditText>(R.id.titleInput).setText(broadcastData?.title)
            // Puts the cursor after the loaded title, or at 0 when the title is null.
            findViewById<EditText>(R.id.titleInput).setSelection(
                if (broadcastData?.title?.let { broadcastData != null } == true) broadcastData!!.title!!.length else 0
            )
            findViewById<EditText>(R.id.contentInput).setText(broadcastData?.content)
            if (TextUtils.isEmpty(broadcastData?.content)) {
                findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.icon_play_gray),
                    null,
                    null,
                    null
                )
                findViewById<TextView>(R.id.playBtn).setTextColor(resources.getColor(R.color.light_gray))
            } else {
                findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.icon_play),
                    null,
                    null,
                    null
                )
                findViewById<TextView>(R.id.playBtn).setTextColor(resources.getColor(R.color.theme_color))
            }

            findViewById<SwitchView>(R.id.switchLoop).setOpened(broadcastData?.repeat == 1)
            // Selects the entry whose seconds match the saved interval; for example, 60 gives
            // index 10, labelled "1min". With no match, intervalItem keeps its default of 4, the
            // 5s entry.
            intervalItems.forEachIndexed { index, it ->
                if (it.time == broadcastData?.repeatInterval) {
                    intervalItem = index
                }
            }
        }
        // The first callback saves and the second closes without saving; each logs its click
        // first.
        initOperateBar(title, {
            LogClick(this, pageName(), "complete_click")
            submitVoice()
        }, {
            LogClick(this, pageName(), "cancel_click")
            finish()
        })
        // Set after the edit branch so the label reflects a loaded interval.
        findViewById<TextView>(R.id.repeatIntervalView).text = "每间隔${intervalItems[intervalItem].name}"
    }

    override fun onStart() {
        super.onStart()
        // Resets the play button to its active look each time the screen becomes visible, whatever
        // the content is.
        findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(
            resources.getDrawable(R.drawable.icon_play),
            null,
            null,
            null
        )
        findViewById<TextView>(R.id.playBtn).setTextColor(resources.getColor(R.color.theme_color))
    }

    fun submitVoice() {
        val content = findViewById<EditText>(R.id.contentInput)
            .text
            .toString()
        // Content must be 1 to 200 characters long; the input filter only blocks characters, so
        // the length limit is enforced here.
        if (content.length == 0) {
            ToastUtil.show(this, "请输入广播内容")
            return
        }
        if (content.length > 200) {
            ToastUtil.show(this, "广播内容字数过多，请调整后保存")
            return
        }
        val title = findViewById<EditText>(R.id.titleInput)
            .text
            .toString()
        if (title.length == 0) {
            ToastUtil.show(this, "请输入广播标题")
        } else {
            showProgressDialog("保存中...")
            // mapiPost takes alternating key and value strings: operatetype, then 1010 for create
            // or 1011 for edit, then broadcastitem, then the item's JSON.
            val paramList: ArrayList<String> = ArrayList()
            paramList.add("operatetype")
            if (isCreate) {
                paramList.add("1010")
            } else {
                paramList.add("1011")
            }
            paramList.add("broadcastitem")
            val broadcastItem = OQWBroadcastItem().apply {
                if (!isCreate) {
                    // Only edits send an id; broadcastData is non-null here because isCreate
                    // becomes false only when initView has loaded it.
                    broadcastId = broadcastData!!.broadcastId
                }
                type = 1
                broadcastTitle = title
                broadcastContent = content
                repeat = if (findViewById<SwitchView>(R.id.switchLoop).isOpened) 1 else 0
                repeatInterval = intervalItems[intervalItem].time
            }
            paramList.add(broadcastItem.toJson())
            // The in-memory record is updated before the request returns, but it is written to the
            // DAO only in onRequestFinish on success, so a failed save leaves stored data
            // untouched.
            if (broadcastData == null) {
                broadcastData = BroadcastInfo()
            }
            broadcastData?.title = broadcastItem.broadcastTitle
            broadcastData?.content = broadcastItem.broadcastContent
            broadcastData?.type = broadcastItem.type
            broadcastData?.repeat = broadcastItem.repeat
            broadcastData?.repeatInterval = broadcastItem.repeatInterval
            broadcastData?.status = broadcastItem.status
            val request = BasicMApiRequest.mapiPost(
                MAPI.UPDATE_SHOP_CONFIG,
                OQWResponse.DECODER,
                *paramList.toTypedArray()
            )
            mapiService().exec(request, object : ModelRequestHandler<OQWResponse?>() {
                override fun onRequestFailed(req: MApiRequest<OQWResponse?>?, error: SimpleMsg?) {
                    // Callbacks can arrive after the user has left; isFinishing skips the UI work
                    // in that case.
                    if (isFinishing) return
                    dismissProgressDialog()
                    ToastUtil.show(this@EditVoiceActivity, "保存失败，请检查网络后重试")
                }

                override fun onRequestFinish(req: MApiRequest<OQWResponse?>?, result: OQWResponse?) {
                    if (isFinishing) return
                    dismissProgressDialog()
                    if (result != null) {
                        // Only 2000 counts as success: the record is stored with insertOrReplace,
                        // result code 321 is set, and the refresh event is posted before
                        // finishing. 1009 gets its own message, and any other code or a null
                        // result is reported as a failed save.
                        if (result.statusCode == 2000) {
                            if (isCreate) {
                                ToastUtil.show(this@EditVoiceActivity, "创建成功")
                            } else {
                                ToastUtil.show(this@EditVoiceActivity, "保存成功")
                            }
                            broadcastInfoDao().insertOrReplace(broadcastData)
                            this@EditVoiceActivity.setResult(321)
                            EventBus.getDefault().post("EVENT_REFRESH_BROADCAST_LIST");
                            finish()
                        } else if (result.statusCode == 1009) {
                            ToastUtil.show(this@EditVoiceActivity, "无法添加更多广播，请删除已有广播后再次尝试")
                        } else {
                            ToastUtil.show(this@EditVoiceActivity, "保存失败，请检查网络后重试")
                        }
                    } else {
                        ToastUtil.show(this@EditVoiceActivity, "保存失败，请检查网络后重试")
                    }
                }
            })

        }

    }

    private fun showSelectIntervalDialog() {
        val escListDialog = AlertDialog.Builder(
            this,
            AlertDialog.THEME_HOLO_LIGHT
        )
        // Labels come from intervalItems in the same order, so the clicked position is directly a
        // valid index.
        val names = Array<String?>(intervalItems.size) { i ->
            intervalItems[i].name
        }
        // Preselects the current index; picking an item stores it and refreshes the label, and
        // submitVoice reads the value only at save time.
        escListDialog.setSingleChoiceItems(names, intervalItem) { dialog, which ->
            intervalItem = which
            findViewById<TextView>(R.id.repeatIntervalView).text = "每间隔${intervalItems[intervalItem].name}"
            dialog.dismiss()
        }
        escListDialog.create().show();
    }

    /**
     * Receives every posted event on the main thread but reacts only to MediaBroadcastEvent and
     * the "media_stop" string; it also receives the refresh string this screen posts and ignores
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Any) {
        if (isFinishing) return
        if (event is MediaBroadcastEvent) {
            findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(R.drawable.icon_pause),
                null,
                null,
                null
            )
            findViewById<TextView>(R.id.playBtn).tag = "play"
        } else if (event == "media_stop"){
            findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(R.drawable.icon_play),
                null,
                null,
                null
            )
            findViewById<TextView>(R.id.playBtn).tag = "stopMedia"
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops any running preview whenever the screen leaves view.
        MediaManager.getInstance(app()).stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
    }

    /**
     * Page name used by every LogView and LogClick call on this screen.
     */
    override fun pageName(): String {
        return "text_broadcast_page"
    }
}
