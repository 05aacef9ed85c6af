/*
 * Lets a user create or edit a voice broadcast by picking an audio file, uploading it, and
 * choosing a title, a loop switch and a repeat interval before saving to the server. Editing
 * starts when a BroadcastInfo arrives as the "broadcast_data" extra, which fills the form and
 * clears isCreate. The picked file is uploaded on a worker thread, and the result comes back
 * through the handler, which switches between the file view and the upload view. Preview playback
 * and on-demand download report back through EventBus events handled in onEvent, which drive the
 * play button's tag and icon.
 */
package com.dianping.horai.activity

import com.dianping.horai.base.base.BaseHoraiActivity
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.R
import com.dianping.horai.base.utils.mapiService
import com.dianping.horai.constants.CommonConstants
import com.dianping.horai.constants.MAPI
import com.dianping.horai.constants.MediaBroadcastEvent
import com.dianping.horai.constants.VoiceFileEvent
import com.dianping.horai.manager.config.LocalConfigManager
import com.dianping.horai.mapimodel.OQWBroadcastItem
import com.dianping.horai.mapimodel.OQWResponse
import com.dianping.horai.model.BroadcastInfo
import com.dianping.horai.model.BroadcastInterval
import com.dianping.horai.base.utils.FileUtils
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.utils.MediaManager
import com.dianping.horai.utils.OfflineResourceManger
import com.dianping.horai.utils.UploadManager
import com.dianping.horai.utils.app
import com.dianping.horai.utils.baidutts.util.FileUtil
import com.dianping.horai.utils.broadcastInfoDao
import com.dianping.horai.utils.isPos
import com.dianping.horai.view.CommonDialog
import com.dianping.horai.view.SwitchView
import com.dianping.model.SimpleMsg
import com.meituan.epassport.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_upload_voice_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * The play button's tag holds its state, and only TAG_PALYING is checked on click; the other tags
 * only choose the grey or theme-coloured look.
 */
class UploadVoiceActivity : BaseHoraiActivity() {

    /**
     * Non-null only when editing, until submitVoice creates one to mirror the saved values into
     * the local database.
     */
    var broadcastData: BroadcastInfo? = null
    val TAG_NO_FILE = "no_file"
    val TAG_NO_DOWNLOAD = "no_download"
    val TAG_PERPARE = "play"
    val TAG_PALYING = "playing"

    override fun pageName(): String {
        return "voice_broadcast_page"
    }

    /**
     * Remote URL of the uploaded voice file; an empty string means no file, and both playback and
     * submit refuse to proceed in that case.
     */
    var voiceUrl = ""

    /**
     * Each entry pairs seconds with a label; the chosen index, not the seconds, is what the dialog
     * and submit read.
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
            BroadcastInterval(1 * 60, "1min"),
            BroadcastInterval(2 * 60, "2min"),
            BroadcastInterval(5 * 60, "5min"),
            BroadcastInterval(10 * 60, "10min"),
            BroadcastInterval(20 * 60, "20min"),
            BroadcastInterval(30 * 60, "30min"),
            BroadcastInterval(40 * 60, "40min"),
            BroadcastInterval(50 * 60, "50min"),
            BroadcastInterval(60 * 60, "60min")
    )
    /**
     * Index into intervalItems; the default 4 selects 5 seconds when creating, or when an edited
     * broadcast's interval matches no entry.
     */
    private var intervalItem: Int = 4

    /**
     * Set to false in initView when broadcast data is present, so it must be read only after
     * initView has run.
     */
    var isCreate = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the activity starts in the right orientation for tablet or
        // phone mode.
        requestedOrientation = if (LocalConfigManager.screenConfig == CommonConstants.TABLET_MODE) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_voice_layout)

        initView()

        EventBus.getDefault().register(this)

        // Logged after initView, so status is 2 for an edit and 1 for a new broadcast.
        val param = HashMap<String, Any>()
        param["status"] = if (!isCreate) 2 else 1
        LogView(this@UploadVoiceActivity, pageName(), param)

    }

    /**
     * Runs after onCreate and on every return to the page, so it overrides the play button state
     * set in showVoiceFileView. An uploaded file with no cached local copy greys the button with
     * TAG_NO_DOWNLOAD, even though clicking it still offers the download dialog.
     */
    override fun onStart() {
        super.onStart()

        if (voiceUrl.length > 0) {
            val path = OfflineResourceManger.generateLocalFilePathWithUrl(voiceUrl)
            val file = File(path)
            if (file.exists()) {
                playBtn.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_play), null, null, null)
                playBtn.setTextColor(resources.getColor(R.color.theme_color))
                playBtn.tag = TAG_PERPARE
            } else {
                playBtn.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_play_gray), null, null, null)
                playBtn.setTextColor(resources.getColor(R.color.light_gray))
                playBtn.tag = TAG_NO_DOWNLOAD
            }
        } else {
            playBtn.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_play_gray), null, null, null)
            playBtn.setTextColor(resources.getColor(R.color.light_gray))
            playBtn.tag = TAG_NO_FILE
        }
    }

    fun initView() {

        // Tries ACTION_PICK first, then ACTION_GET_CONTENT if that throws. If both throw, a dialog
        // explains that this device cannot upload and that the file should be uploaded from a
        // phone and synced.
        uploadVoice.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "audio/*"
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                // onActivityResult does not compare this request code, so any RESULT_OK result is
                // treated as a picked audio file.
                startActivityForResult(intent, 0x01)
            } catch (th: Throwable) {
                // no picker available, fall back to a content chooser
                try {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.type = "audio/*"
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    startActivityForResult(intent, 0x01)
                } catch (th: Throwable) {

                    val dialog = CommonDialog("", "当前设备不支持上传，您可以在手机端上传后，同步至本设备使用", this)
                    dialog.setConfirmButton("知道了") {
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }

        }

        delBtn.setOnClickListener {
            val dialog = CommonDialog("", "确认删除该语音文件吗?", this)
            dialog.setCancelButton("取消") {
                dialog.dismiss()
            }
            dialog.setConfirmButton("确定") {
                // Clears the URL only on this page; the server keeps the old file until a save,
                // and a save with an empty URL is refused.
                voiceUrl = ""
                showUploadView()
                dialog.dismiss()
            }
            dialog.show()
        }

        // A tap while playing stops playback, and the tag changes only when the "media_stop" event
        // reaches onEvent. Otherwise a cached local file plays directly. If there is none, the
        // download dialog starts a fetch whose progress arrives as onEvent events.
        playBtn.setOnClickListener {

            if (TAG_PALYING == playBtn.tag) {
                MediaManager.getInstance(app()).stop()
            } else {
                if (TextUtils.isEmpty(voiceUrl)) {
                    ToastUtil.show(this@UploadVoiceActivity, "未上传语音文件")
                    return@setOnClickListener
                }

                val path = OfflineResourceManger.generateLocalFilePathWithUrl(voiceUrl)
                if (!TextUtils.isEmpty(path) && File(path).exists()) {
                    if (path.length > 0) {
                        MediaManager.getInstance(app()).play(-1, "", "", path, 2)
                    }
                } else {
                    // Uses 0 as the id when creating or when the edited broadcast has no id.
                    val id = if (broadcastData != null && broadcastData?.id != null) broadcastData!!.id!! else 0L
                    OfflineResourceManger.showLocalFileDialog(this@UploadVoiceActivity, id, voiceUrl)
                }
            }
        }

        // Defaults the loop switch to on; an edited broadcast overrides it below with repeat == 1.
        switchLoop.isOpened = true
        repeatIntervalLayout.setOnClickListener {
            showSelectIntervalDialog()
        }
        repeatIntervalView.setOnClickListener {
            showSelectIntervalDialog()
        }

        var formTitle = "新增广播"
        broadcastData = intent.getParcelableExtra("broadcast_data")
        if (broadcastData != null) {
            voiceUrl = broadcastData?.voiceUrl ?: ""
            isCreate = false
            formTitle = "编辑广播"
            titleInput.setText(broadcastData?.title)
            titleInput.setSelection(broadcastData?.title?.length ?: 0)
            showVoiceFileView(broadcastData?.voiceUrl)
            switchLoop.isOpened = broadcastData?.repeat == 1
            // Keeps the last matching index; for example, a repeatInterval of 120 selects index
            // 11, labelled "2min".
            intervalItems.forEachIndexed { index, broadcastInterval ->
                if (broadcastInterval.time == broadcastData?.repeatInterval) {
                    intervalItem = index
                }
            }
        }

        // The first lambda saves and the second closes without saving.
        initOperateBar(formTitle,
                {
                    LogClick(this@UploadVoiceActivity, pageName(), "complete_click")
                    submitVoice()
                },
                {
                    LogClick(this@UploadVoiceActivity, pageName(), "cancel_click")
                    finish()
                })
        repeatIntervalView.text = "每间隔${intervalItems[intervalItem].name}"
        if (isPos()) {
            tipTextView.visibility = View.VISIBLE
        } else {
            tipTextView.visibility = View.GONE
        }
    }

    /**
     * Rejects files whose size, as FileUtil reports it, is above 5, with a toast asking for mp3 or
     * ogg files under 5M. Otherwise it shows the loading view and starts the upload on a new
     * thread.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            val uri = data?.data
            val origPath = FileUtils.getPath(this@UploadVoiceActivity, uri)
            val size = FileUtil.getFileOrFilesSize(origPath)
            if (size > 5) {
                ToastUtil.show(this@UploadVoiceActivity, "请上传5M以内的mp3、ogg格式的语音文件")
            } else {
                loadingLayout.visibility = View.VISIBLE
                uploadVoiceLayout.visibility = View.GONE

                // The upload callbacks only set voiceUrl and post a message, and all view updates
                // are left to the main-thread handler.
                Thread {
                    UploadManager.getInstance(app()).uploadFile2(origPath, object : UploadManager.OnUploadListener {
                        override fun onSuccess(url: String?) {
                            // Written from the upload callback before the handler runs; a null URL
                            // becomes empty, which later blocks play and submit.
                            voiceUrl = url ?: ""
                            val msg = Message()
                            msg.what = 0x0112
                            val b = Bundle()
                            b.putString("file_url", voiceUrl)
                            msg.data = b
                            handler.sendMessage(msg)
                        }

                        override fun onFail(resp: String?) {
                            val msg = Message()
                            msg.what = 275
                            val b = Bundle()
                            b.putString("message", resp)
                            msg.data = b
                            handler.sendMessage(msg)
                        }
                    })
                }.start()
            }
        }
    }

    /**
     * Checks in order that a file was uploaded and that the title is not empty, and each failure
     * shows a toast and returns before the progress dialog appears.
     */
    fun submitVoice() {
        if (voiceUrl.length == 0) {
            ToastUtil.show(this@UploadVoiceActivity, "未上传语音文件")
            return
        }

        val title = titleInput.text.toString()
        if (title.length == 0) {
            ToastUtil.show(this@UploadVoiceActivity, "请输入广播标题")
            return
        }

        showProgressDialog("保存中...")

        // mapiPost takes alternating keys and values: operatetype is 1010 when creating or 1011
        // when editing, followed by the item serialized as JSON.
        val params = ArrayList<String>()
        params.add("operatetype")
        if (isCreate) {
            params.add("1010")
        } else {
            params.add("1011")
        }
        params.add("broadcastitem")

        val broadcast = OQWBroadcastItem()
        // isCreate is false only when broadcastData was loaded from the intent, so the !! here has
        // a value to read.
        if (!isCreate) {
            broadcast.broadcastId = broadcastData!!.broadcastId
        }
        broadcast.broadcastTitle = title
        broadcast.voiceUrl = voiceUrl
        broadcast.type = 2
        broadcast.repeat = if (switchLoop.isOpened) 1 else 0
        broadcast.repeatInterval = intervalItems[intervalItem].time
        params.add(broadcast.toJson())

        // Mirrors the sent fields into the local record before the request, so a successful save
        // can store it without rebuilding it.
        if (broadcastData == null) {
            broadcastData = BroadcastInfo()
        }
        broadcastData?.title = broadcast.broadcastTitle
        broadcastData?.type = broadcast.type
        broadcastData?.repeat = broadcast.repeat
        broadcastData?.repeatInterval = broadcast.repeatInterval
        broadcastData?.status = broadcast.status
        broadcastData?.voiceUrl = broadcast.voiceUrl

        val mapiRequest = BasicMApiRequest.mapiPost(MAPI.UPDATE_SHOP_CONFIG, OQWResponse.DECODER, *params.toTypedArray())
        mapiService().exec(mapiRequest, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFailed(request: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                // Skips the UI if the page is already closing when the response arrives.
                if (!isFinishing) {
                    dismissProgressDialog()
                    ToastUtil.show(this@UploadVoiceActivity, "保存失败，请检查网络后重试")
                }
            }

            override fun onRequestFinish(request: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                if (!isFinishing) {
                    dismissProgressDialog()
                    // Only statusCode 2000 stores the record, returns result code 321, posts the
                    // list refresh event and closes the page. Code 1009 shows the broadcast-limit
                    // message, and anything else shows the network-failure message, both leaving
                    // the form open.
                    if (result != null && result.statusCode == 2000) {
                        if (isCreate) {
                            ToastUtil.show(this@UploadVoiceActivity, "创建成功")
                        } else {
                            ToastUtil.show(this@UploadVoiceActivity, "保存成功")
                        }
                        broadcastInfoDao().insertOrReplace(broadcastData)
                        setResult(321)
                        EventBus.getDefault().post("EVENT_REFRESH_BROADCAST_LIST")
                        finish()
                    } else if (result != null && result.statusCode == 1009) {
                        ToastUtil.show(this@UploadVoiceActivity, "无法添加更多广播，请删除已有广播后再次尝试")
                    } else {
                        ToastUtil.show(this@UploadVoiceActivity, "保存失败，请检查网络后重试")
                    }
                }
            }
        })
    }

    private fun showSelectIntervalDialog() {
        val builder = AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
        val names = Array(intervalItems.size, { i -> intervalItems[i].name })
        // Preselects the current index; a tap updates both the index and the label, then closes
        // the dialog.
        builder.setSingleChoiceItems(names, intervalItem, { dialog, which ->
            intervalItem = which
            repeatIntervalView.text = "每间隔${intervalItems[intervalItem].name}"
            dialog.dismiss()
        })
        builder.create().show()
    }

    /**
     * A null URL leaves the views unchanged; otherwise it shows the file name derived from the
     * URL, hides the upload and loading views, and enables play.
     */
    fun showVoiceFileView(fileUrl: String?) {
        if (fileUrl != null) {
            val fileName = UploadManager.getOriginFileName(fileUrl)
            fileNameView.text = fileName
            fileNameView.visibility = View.VISIBLE
            uploadVoiceLayout.visibility = View.GONE
            delBtn.visibility = View.VISIBLE
            loadingLayout.visibility = View.GONE

            playBtn.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_play), null, null, null)
            playBtn.setTextColor(resources.getColor(R.color.theme_color))
            playBtn.tag = TAG_PERPARE
        }
    }

    /**
     * Returns to the empty state: the upload control is visible and play is greyed with
     * TAG_NO_FILE.
     */
    fun showUploadView() {
        fileNameView.visibility = View.GONE
        uploadVoiceLayout.visibility = View.VISIBLE
        delBtn.visibility = View.GONE
        loadingLayout.visibility = View.GONE

        playBtn.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_play_gray), null, null, null)
        playBtn.setTextColor(resources.getColor(R.color.light_gray))
        playBtn.tag = TAG_NO_FILE
    }

    /**
     * Delivered on the main thread. Events are matched by type or by string value, and anything
     * unmatched is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Any) {
        if (!isFinishing) {
            if (event is MediaBroadcastEvent) {
                // Only the icon and tag change here, and the text colour stays as it was.
                playBtn.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_pause), null, null, null)
                playBtn.tag = TAG_PALYING
            } else if ("media_stop" == event) {
                playBtn.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_play), null, null, null)
                playBtn.tag = TAG_PERPARE
            } else if ("download_voice_file_start" == event) {
                showProgressDialog(null)
            } else if (event is VoiceFileEvent) {
                ToastUtil.show(this@UploadVoiceActivity, "广播语音文件下载完成")
                dismissProgressDialog()

                playBtn.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.icon_play), null, null, null)
                playBtn.setTextColor(resources.getColor(R.color.theme_color))
                playBtn.tag = TAG_PERPARE

                // A finished download is played at once, so the tap that started the download also
                // results in playback.
                MediaManager.getInstance(app()).play(-1, "", "", event.path, 2)
            } else if ("download_voice_file_fail" == event) {
                ToastUtil.show(this@UploadVoiceActivity, "广播语音文件下载失败，请检查网络")
                dismissProgressDialog()
            }
        }
    }

    /**
     * Stops preview playback whenever the page is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        MediaManager.getInstance(app()).stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending upload results so that the handler does not touch views after destruction.
        // Unregistering pairs with the register call in onCreate.
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

    // 0x0112: upload succeeded, 275: upload failed
    @SuppressLint("HandlerLeak")
    val handler = object : Handler() {

        // The success path shows the file view using the URL carried in the message. The failure
        // path toasts the server response and goes back to the upload view.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0x0112 -> {
                    Toast.makeText(this@UploadVoiceActivity, "上传成功", Toast.LENGTH_LONG).show()
                    showVoiceFileView(msg.data.getString("file_url"))
                }
                275 -> {
                    ToastUtil.show(this@UploadVoiceActivity, msg.data.getString("message"))
                    showUploadView()
                }
            }
        }
    }

}
