/*
 * Hosts a screen for creating or editing a broadcast built around an uploaded voice file, with a
 * title, one weekly time period and a volume. A broadcast_data intent extra switches it into edit
 * mode and pre-fills the views. Without that extra, a new BroadcastInfo is built on save. A picked
 * audio file is uploaded on a worker thread, and the outcome is posted to the handler, which swaps
 * between the upload view and the file view. Playback goes through the BroadcastPlayer singleton,
 * whose listener keeps the play button's icon and tag in step. Saving sends an edit request and
 * writes the local record only after it succeeds.
 */
package com.dianping.horai.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.constants.BroadcastUpdateEvent
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.OfflineResourceManger
import com.dianping.horai.base.manager.UploadManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.mapimodel.OQWTimePeriodConfig
import com.dianping.horai.base.mapimodel.OQWTimePeriodConfigItem
import com.dianping.horai.base.model.BroadcastInfo
import com.dianping.horai.base.sound.broadcastplayer.BroadcastPlayer
import com.dianping.horai.base.sound.broadcastplayer.OnPlayingListener
import com.dianping.horai.base.utils.FileUtil
import com.dianping.horai.base.utils.FileUtils
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.broadcastInfoDao
import com.dianping.horai.base.utils.isPos
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.common.editBroadcastSetting
import com.dianping.horai.common.showVoiceDialog
import com.dianping.horai.view.DragProgressView
import com.dianping.horai.view.SelectTimeGroupCellView
import com.dianping.model.SimpleMsg
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.HashMap

class BroadcastMediaEditActivity : BaseHoraiActivity() {

    /**
     * Null while creating. It is set from the broadcast_data extra in initView when editing, and
     * created on the first save if still null.
     */
    var broadcastData: BroadcastInfo? = null

    /**
     * While true, both the cancel action and the back key only show a toast instead of closing the
     * screen.
     */
    var isDownloading: Boolean = false

    /**
     * Message codes that let handleMessage tell an upload success from a failure; they are only
     * compared with each other.
     */
    val EVENT_UPLOAD_SUCCESS = 274
    val EVENT_UPLOAD_FAIL = 275

    /**
     * Tags stored on the play button to record its state: no url, a url whose local file is
     * missing, ready to play, and playing. Only TAG_PALYING is compared when the button is
     * clicked.
     */
    val TAG_NO_FILE = "no_file"
    val TAG_NO_DOWNLOAD = "no_download"
    val TAG_PERPARE = "play"
    val TAG_PALYING = "playing"

    /**
     * Url of the current voice file, where empty means none and blocks both preview and saving. It
     * comes from the edited broadcast or a successful upload, and the delete action clears it.
     */
    var voiceUrl: String = ""

    /**
     * Stays true unless an edited broadcast is passed in. It chooses create or update in the
     * request, the success toast, and the logged status of 1 or 2.
     */
    var isCreate = true
    /**
     * The single period sent on save. When editing, it is replaced by the first parsed period, and
     * the time selector then updates it in place.
     */
    var timePeriod = OQWTimePeriodConfigItem()
    /**
     * Volume from the seek bar, defaulting to 1; it is used both for preview and for the saved
     * record.
     */
    var volume = 1

    private val onStateChangedListener = object : SelectTimeGroupCellView.OnStateChangedListener{
        /**
         * 时间段变化的时候，先缓存到timePeriod变量中去
         */
        override fun onChange(id: String, selectedList: List<Int>, startTime: String, endTime: String) {
            timePeriod.weekdayBits = selectedList.toIntArray()
            timePeriod.timeBegin = startTime
            timePeriod.timeEnd = endTime
        }

        // Removal is ignored, because saving always sends timePeriod as the only period.
        override fun onRemove(id: String, view: View) {
        }
    }

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the activity. Upload callbacks post here so that view changes run there. Messages
     * that arrive after the activity starts finishing are dropped.
     */
    @SuppressLint("HandlerLeak")
    internal val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (isFinishing)
                return

            if (msg.what==EVENT_UPLOAD_SUCCESS){
                showToast("上传成功")
                // The url comes from the bundle filled in onSuccess, and the file view derives its
                // displayed name from it.
                showVoiceFileView(msg.data.getString("file_url"))
            }else if (msg.what== EVENT_UPLOAD_FAIL){
                // Falls back to a generic retry text when the uploader gave no message, then
                // restores the upload button.
                showToast(msg.data.getString("message")?:"上传失败，请重试")
                showUploadView()
            }
        }
    }

    /**
     * Registered with the player singleton in initView and passed to every play call, so each
     * playback change updates the play button.
     */
    private val onPlayingListener = object : OnPlayingListener<BroadcastInfo> {
        override fun onPlaying(broadcastInfo: BroadcastInfo?) {
            // A null info and one that is not playing are both treated as stopped. The button then
            // returns to TAG_PERPARE, so the next click plays again.
            if(broadcastInfo != null && broadcastInfo.isPlaying) {
                this@BroadcastMediaEditActivity.findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(this@BroadcastMediaEditActivity.getResources().getDrawable(R.drawable.icon_pause), null, null, null)
                this@BroadcastMediaEditActivity.findViewById<TextView>(R.id.playBtn).tag = TAG_PALYING
            } else {
                this@BroadcastMediaEditActivity.findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(this@BroadcastMediaEditActivity.getResources().getDrawable(R.drawable.icon_play), null, null, null)
                this@BroadcastMediaEditActivity.findViewById<TextView>(R.id.playBtn).tag = TAG_PERPARE
            }
        }

        override fun onErrorWithMsg(msg: String?) {
            if (isFinishing)
                return
            showToast(msg ?: "试听异常")
        }

        // Called when items need an audio package first. It shows a download dialog whose two
        // click callbacks only log, both with source 1.
        override fun onNeedDownloadTTSFile(broadcasts: MutableList<BroadcastInfo>?, isSingle: Boolean) {
            if (isFinishing)
                return
            showVoiceDialog(this@BroadcastMediaEditActivity,broadcasts!!,{
                val dwMap = HashMap<String,Any>()
                dwMap["source"] = 1
                LogClick(this,pageName(),"voice_package_download_click",dwMap)
            },{
                val cancelMap = HashMap<String,Any>()
                cancelMap["source"] = 1
                LogClick(this,pageName(),"cancel_click",cancelMap)
            },object :OfflineResourceManger.DownloadListener{
                override fun onSuccess(id: Long) {
                    // Once the download finishes, the broadcasts that needed the file are played:
                    // for a single preview that is the previewed item, not broadcastData.
                    play(broadcasts)
                }

                // Start, error and progress are ignored; only a successful download leads to
                // playback.
                override fun onStart() {

                }

                override fun onError(error: String?) {

                }

                override fun onProgress(progress: Float) {

                }
            })
        }
    }

    /**
     * Chooses by count: one item is played once, several are played in a loop, and an empty list
     * does nothing.
     */
    internal fun play(broadcasts: MutableList<BroadcastInfo>) {
        if (broadcasts.size == 1) {
            BroadcastPlayer.getInstance().playSingleOne(broadcasts.get(0), onPlayingListener)
        } else if (broadcasts.size > 1) {
            BroadcastPlayer.getInstance().playBroadCastLoop(broadcasts, onPlayingListener)
        }
    }

    /**
     * 自己播放的情况下，处理未下载文件的方法
     */
    internal fun playSingleOne() {
        BroadcastPlayer.getInstance().playSingleOne(broadcastData, onPlayingListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broadcast_edit_media_layout)
        initView()
        // initView has already run at this point, so isCreate reflects whether an edited broadcast
        // was passed in.
        val payload = HashMap<String,Any>()
        payload["status"] = if(isCreate) 1 else 2
        LogView(this,pageName(),payload)
    }

    /**
     * Refreshes the play button each time the screen becomes visible. With a url, the button is
     * enabled only if OfflineResourceManger's local path for that url exists; otherwise it is grey
     * with TAG_NO_DOWNLOAD. With no url it is grey with TAG_NO_FILE. The click handler still
     * previews any non-empty url whatever the tag.
     */
    override fun onStart() {
        super.onStart()
        if (voiceUrl.length > 0) {
            val path = OfflineResourceManger.generateLocalFilePathWithUrl(voiceUrl)
            if (File(path).exists()) {
                findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_play), null, null, null);
                findViewById<TextView>(R.id.playBtn).setTextColor(getResources().getColor(R.color.theme_color))
                findViewById<TextView>(R.id.playBtn).setTag(TAG_PERPARE)
            } else {
                findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_play_gray), null, null, null)
                findViewById<TextView>(R.id.playBtn).setTextColor(getResources().getColor(R.color.light_gray))
                findViewById<TextView>(R.id.playBtn).setTag(TAG_NO_DOWNLOAD)
            }
        } else {
            findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_play_gray), null, null, null)
            findViewById<TextView>(R.id.playBtn).setTextColor(getResources().getColor(R.color.light_gray))
            findViewById<TextView>(R.id.playBtn).setTag(TAG_NO_FILE)
        }
    }

    fun initView() {
        // The player listener is registered first, so playback callbacks reach this screen before
        // any view is wired.
        BroadcastPlayer.getInstance().setOnPlayListener(onPlayingListener)

        findViewById<TextView>(R.id.uploadVoice).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Tries a pick intent first. If starting it throws, it retries with a get-content
                // intent limited to audio, and if that also throws, a dialog says the device can't
                // upload. Both intents use request code 1.
                try {
                    var intent: Intent = Intent(Intent.ACTION_PICK)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    this@BroadcastMediaEditActivity.startActivityForResult(intent, 1)
                } catch (e: Throwable) {
                    try {
                        var intent: Intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.type = "audio/*"
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        this@BroadcastMediaEditActivity.startActivityForResult(intent, 1)
                    } catch (e: Throwable) {
                        val dialog = CommonDialog("","当前设备不支持上传，您可以在手机端上传后，同步至本设备使用",this@BroadcastMediaEditActivity)
                        dialog.setConfirmButton("知道了") {
                            dialog.dismiss()
                        }
                        dialog.show()
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.delBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val dialog = CommonDialog("","确认删除该语音文件吗?",this@BroadcastMediaEditActivity)
                dialog.setCancelButton("取消") {
                    dialog.dismiss()
                }
                // Clears only the url and the view; broadcastData keeps its old url until a later
                // save overwrites it.
                dialog.setConfirmButton("确定") {
                    voiceUrl = ""
                    showUploadView()
                    dialog?.dismiss()
                }
                dialog.show()
            }
        })

        findViewById<TextView>(R.id.playBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // While playing, a click stops all playback. In any other state it previews
                // voiceUrl if one is set.
                if (this@BroadcastMediaEditActivity.TAG_PALYING == findViewById<TextView>(R.id.playBtn).tag) {
                BroadcastPlayer.getInstance().stopAll()
            } else {
                if (TextUtils.isEmpty(voiceUrl)) {
                    showToast("未上传语音文件")
                } else {
                    playMedia(voiceUrl)
                }
            }
            }
        })

        var barTitle = "新增广播"
        // A present extra switches the screen to edit mode and fills in the title, file, period
        // and volume.
        broadcastData = intent.getParcelableExtra("broadcast_data")
        if (broadcastData != null) {
            voiceUrl = broadcastData?.voiceUrl ?: ""
            isCreate = false
            barTitle = "编辑广播"
            findViewById<EditText>(R.id.titleInput).setText(broadcastData?.title)
            // Places the cursor after the existing title text.
            findViewById<EditText>(R.id.titleInput).setSelection(broadcastData?.title?.length ?: 0)
            showVoiceFileView(broadcastData?.voiceUrl)

            // For type 3 broadcasts, the delete button is hidden and the title can't be edited.
            if (broadcastData!= null && broadcastData!!.type == 3){
                findViewById<ImageView>(R.id.delBtn).visibility = View.GONE
                findViewById<EditText>(R.id.titleInput).isEnabled = false
            }

            // Falls back to every weekday (seven 1s) and 00:00 to 23:59 when there is no stored
            // period or the JSON has no periods. Weekdays alone fall back when the first period's
            // list is empty. Only the first period is ever shown.
            if (TextUtils.isEmpty(broadcastData?.timePeriod)){
                findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setDate(arrayListOf(1,1,1,1,1,1,1))
                findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setTime("00:00","23:59")
            }else{
                val timeConfig = AppContext.getGson().fromJson<OQWTimePeriodConfig>(broadcastData?.timePeriod,OQWTimePeriodConfig::class.java)
                if (timeConfig?.periods == null || timeConfig!!.periods!!.isEmpty()){
                    findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setDate(arrayListOf(1,1,1,1,1,1,1))
                    findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setTime("00:00","23:59")
                }else{
                    timePeriod = timeConfig.periods!![0]
                    if (timePeriod.weekdayBits == null || timePeriod.weekdayBits.isEmpty()){
                        findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setDate(arrayListOf(1,1,1,1,1,1,1))
                    }else{
                        findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setDate(timePeriod.weekdayBits.toMutableList())
                    }
                    // Times fall back only if both ends are empty; a single missing end is passed
                    // through as it is.
                    if (TextUtils.isEmpty(timePeriod.timeBegin) && TextUtils.isEmpty(timePeriod.timeEnd)){
                        findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setTime("00:00","23:59")
                    }else{
                        findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).setTime(timePeriod.timeBegin,timePeriod.timeEnd)
                    }
                }
            }

            // A null stored volume becomes 1 before the seek bar is set.
            volume = broadcastData?.volume ?: 1
            findViewById<DragProgressView>(R.id.voiceSeekView).setCurrent(volume)
        }

        // The first lambda runs on complete and saves. The second runs on cancel and closes unless
        // isDownloading is set.
        initOperateBar(barTitle,{
            LogClick(this,pageName(),"complete_click")
            submitVoice()
        },{
            if (isDownloading) {
                showToast("请等待文件下载完成")
            } else {
                LogClick(this,pageName(),"cancel_click")
                finish()
            }
        })
        // The tip text is shown only when isPos() returns true.
        if (isPos()){
            findViewById<TextView>(R.id.tipTextView).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tipTextView).visibility = View.GONE
        }
        findViewById<SelectTimeGroupCellView>(R.id.periodSelectGroupView).onStateChangedListener = onStateChangedListener
        findViewById<DragProgressView>(R.id.voiceSeekView).setOnChange(object : DragProgressView.OnItemChange{
            override fun change(value: Int) {
                volume = value
            }
        })
    }

    /**
     * Builds a throwaway BroadcastInfo of type 2 around the url and the current seek bar volume,
     * so the preview reflects an unsaved volume. Nothing is stored.
     */
    fun playMedia(voiceUrl: String) {
        val broadcastInfo = BroadcastInfo(0L, 0, 0, "", "", 0, 0, 2, voiceUrl, false, "",volume,-1)
        BroadcastPlayer.getInstance().playSingleOne(broadcastInfo,onPlayingListener)
    }

    /**
     * Handles any OK result regardless of request code. It resolves the uri to a path, rejects an
     * empty path or a size above 5 as reported by getFileOrFilesSize, shows the loading view, then
     * uploads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            var uri: Uri? = data?.data
            var path: String? = FileUtils.getPath(this, uri)
            if (TextUtils.isEmpty(path)) {
                showToast("无法获取文件路径，请更换文件重新上传")
                return
            }

            if (FileUtil.getFileOrFilesSize(path)>5){
                showToast("请上传5M以内的mp3、ogg格式的语音文件")
                return
            }
            findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.uploadVoiceLayout).visibility = View.GONE
            // uploadFile2 is called from a new thread. Its callbacks never touch views; they pass
            // results to the handler as messages.
            Thread(Runnable {
                UploadManager.getInstance().uploadFile2(path, object : UploadManager.OnUploadListener {
                    override fun onFail(message: String?) {
                        val msg = Message()
                        msg.what = EVENT_UPLOAD_FAIL
                        val b = Bundle()
                        b.putString("message",message)
                        msg.data = b
                        handler.sendMessage(msg)
                    }

                    override fun onSuccess(url: String?) {
                        // A null url is stored as empty, which later blocks saving until another
                        // file is uploaded.
                        voiceUrl = url ?: ""
                        val msg = Message()
                        msg.what = EVENT_UPLOAD_SUCCESS
                        val b: Bundle = Bundle()
                        b.putString("file_url", voiceUrl)
                        msg.data = b
                        handler.sendMessage(msg)
                    }
                })
            }).start()
        }
    }

    /**
     * Checks the url, then the title, and stops at the first missing one. It then copies the
     * inputs into broadcastData, creating it if needed and always setting type 2. Finally it
     * serializes timePeriod as the only period and sends the create or update request.
     */
    fun submitVoice() {
        if (voiceUrl.length == 0) {
            showToast("未上传语音文件")
            return
        }

        val title = findViewById<EditText>(R.id.titleInput).text.toString()
        if (title.length == 0) {
            showToast("请输入广播标题")
            return
        }

        showProgressDialog("保存中...")
        if (broadcastData == null){
            broadcastData = BroadcastInfo()
        }
        // These fields change before the request is sent, so after a failed save the in-memory
        // object already holds the edited values.
        broadcastData?.title = title
        broadcastData?.type =  2
        broadcastData?.voiceUrl = voiceUrl
        val timeConfig = OQWTimePeriodConfig()
        timeConfig.periods = arrayOf(timePeriod)
        broadcastData?.timePeriod = AppContext.getGson().toJson(timeConfig)
        broadcastData?.volume = volume
        // A new broadcast sends id 0.
        addAutoAbortRequest(editBroadcastSetting(isCreate,title,voiceUrl,broadcastData?.broadcastId ?: 0,timeConfig,volume,2,object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFailed(p0: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                if (isFinishing)
                    return
                dismissProgressDialog()
                showToast("保存失败，请检查网络后重试")
            }

            override fun onRequestFinish(p0: MApiRequest<OQWResponse>?, p1: OQWResponse?) {
                if (isFinishing)
                    return
                dismissProgressDialog()
                // Status 2000 counts as success: it shows a toast, saves locally, sets result
                // 0x141, posts an update event and closes. Status 1009 shows the
                // too-many-broadcasts message. Any other status or a null response shows the
                // generic failure toast and keeps the screen open.
                if (p1 != null && p1.statusCode == 2000) {
                    if (isCreate) {
                        showToast("创建成功")
                    } else {
                        showToast("保存成功")
                    }
                    broadcastInfoDao().insertOrReplace(broadcastData)
                    this@BroadcastMediaEditActivity.setResult(0x141)

                    EventBus.getDefault().post(BroadcastUpdateEvent(true))

                    finish()
                } else if (p1 != null && p1.statusCode == 1009) {
                    showToast("无法添加更多广播，请删除已有广播后再次尝试")
                } else {
                    showToast("保存失败，请检查网络后重试")
                }

            }

        }))
    }

    /**
     * Switches to the uploaded-file state. It shows the derived file name and the delete button,
     * hides the upload and loading views, and enables play with TAG_PERPARE. A null path leaves
     * every view unchanged.
     */
    fun showVoiceFileView(path: String?) {
        if(path == null)
            return

        val name = UploadManager.getOriginFileName(path)
        with(findViewById<TextView>(R.id.fileNameView)) {
            text = name
            visibility = View.VISIBLE
        }

        findViewById<RelativeLayout>(R.id.uploadVoiceLayout).visibility = View.GONE
        findViewById<ImageView>(R.id.delBtn).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.GONE

        findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_play), null, null, null);
        findViewById<TextView>(R.id.playBtn).setTextColor(getResources().getColor(R.color.theme_color))
        findViewById<TextView>(R.id.playBtn).setTag(TAG_PERPARE)
    }

    /**
     * Reverses showVoiceFileView. It shows the upload button, hides the name, delete and loading
     * views, and greys out play with TAG_NO_FILE.
     */
    fun showUploadView() {
        findViewById<TextView>(R.id.fileNameView).visibility = View.GONE

        findViewById<RelativeLayout>(R.id.uploadVoiceLayout).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.delBtn).visibility = View.GONE
        findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.GONE

        findViewById<TextView>(R.id.playBtn).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_play_gray), null, null, null)
        findViewById<TextView>(R.id.playBtn).setTextColor(getResources().getColor(R.color.light_gray))
        findViewById<TextView>(R.id.playBtn).tag = TAG_NO_FILE
    }

    /**
     * Uses the same download guard as the cancel action in the operate bar.
     */
    override fun onBackPressed() {
        if (isDownloading) {
            showToast("请等待文件下载完成")
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Stops all playback, including a preview, whenever the screen leaves view.
     */
    override fun onStop() {
        super.onStop()
        BroadcastPlayer.getInstance().stopAll()
    }

    /**
     * Clears the singleton's listener so it no longer calls into this activity, and drops any
     * pending upload messages.
     */
    override fun onDestroy() {
        super.onDestroy()
        BroadcastPlayer.getInstance().setOnPlayListener(null)

        handler.removeCallbacksAndMessages(null)
    }

    internal fun showToast(txt: String) {
        HoraiToastUtil.showShort(this, txt)
    }

    override fun pageName(): String {
        return "voice_broadcast_page"
    }
}
