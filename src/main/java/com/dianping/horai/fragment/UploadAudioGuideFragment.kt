/*
 * Lets a user create or edit a custom call voice package: enter a name, pick and upload a guide
 * audio file, preview it, open the table voices page, and save everything to the server and local
 * storage. All steps read and change the shared callNoVoiceItem, and the finished upload leaves
 * its path in serverFileUrl. initData parses the package from the "customAudioPkg" argument before
 * initView builds the screen. onResume re-reads that argument to merge table voice fields and
 * refresh the status row. Saving checks the name and the upload, posts the package, stores it in
 * the DAO, copies temp audio files into the package directory on a background thread, and finishes
 * after a delay; onDestroy clears the temp directory.
 */
package com.dianping.horai.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.constants.CheckoutCallPackageEvent
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.VoiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWCallNoInstructDetail
import com.dianping.horai.base.mapimodel.OQWCallNoVoiceContent
import com.dianping.horai.base.mapimodel.OQWCallNoVoiceItem
import com.dianping.horai.base.mapimodel.OQWTableNoVoiceDetail
import com.dianping.horai.base.mapimodel.OQWUpdateCallNoVoiceResponse
import com.dianping.horai.base.model.CustomVoiceInfo
import com.dianping.horai.base.model.TableVoiceInfo
import com.dianping.horai.base.sound.HoraiSoundPlayerEngine
import com.dianping.horai.base.sound.QueueVoicePlayerManager
import com.dianping.horai.base.sound.QueueVoiceUtils
import com.dianping.horai.base.sound.broadcastplayer.OnMediaPlayerStateListener
import com.dianping.horai.base.utils.FileUtil
import com.dianping.horai.base.utils.FileUtils
import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.customVoiceInfoDao
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.utils.startSettingFragment
import com.dianping.horai.base.utils.upload.AudioFileUtils
import com.dianping.horai.base.utils.upload.ProgressListener
import com.dianping.horai.base.utils.upload.UploadTask
import com.dianping.horai.base.utils.upload.UploadThreadPoolExecutor
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.model.SimpleMsg
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 语音包名称和上传录制好的叫号语音文件
 * 修改自定义语音包名称
 */
class UploadAudioGuideFragment : HoraiBaseSettingFragment() {

    /**
     * Request code sent with both picker intents; onActivityResult acts only on results that carry
     * it.
     */
    private val PICK_FILE_REQUEST: Int = 1024

    /**
     * Package being edited or created. It is replaced with a fresh CustomVoiceInfo when the
     * arguments give none or give id 0. The name watcher, onResume, saveClick and a successful
     * save all change it, and go2uploadTable and selectAudioFile serialize it into bundles.
     */
    private var callNoVoiceItem: CustomVoiceInfo? = null

    /**
     * Uploaded guide audio path from AudioFileUtils.getUploadedFilePath. Empty means nothing is
     * uploaded, and saveClick refuses to save in that state. It starts from callNoInstruct when
     * editing and is cleared again when an upload fails.
     */
    private var serverFileUrl = ""
    /**
     * Preference value read for the edited package id in initView and written back after saving
     * under the id the server returns. It stays 0 for a new package.
     */
    private var defaultVoicePackage: Int = 0

    /**
     * True whenever the arguments yielded a package, even one with id 0. It chooses the title, the
     * preview fallback to stored files, the copy into the temp directory, and whether the id is
     * sent on save.
     */
    private var isEditAudio = false

    /**
     * When set, initView opens the table voices page straight away.
     */
    private var isContained = false

    /**
     * Runs the delayed finish after a save; onDestroy drops its pending callbacks.
     */
    private var handler = Handler()
    /**
     * Holds the reference callNoVoiceItem has once initView's setup is done; hasChanged compares
     * the two.
     */
    private var lastCallVoiceItem: CustomVoiceInfo? = null

    override fun initActionBar() {
    }

    override fun layout(): Int {
        return R.layout.activity_upload_audio_guide
    }

    override fun initData() {
        arguments?.run {
            // A missing key gives a null string, which Gson turns into null, so initView then
            // starts a new package.
            callNoVoiceItem = myGson().fromJson<CustomVoiceInfo>(getString("customAudioPkg"), CustomVoiceInfo::class.java)
            isContained = getBoolean("isContained", false)
        }

    }

    override fun initView() {
        if (isContained){
            // The rest of initView still runs, so this screen is built beneath the table voices
            // page.
            go2uploadTable()
        }
        isEditAudio = callNoVoiceItem != null
        // Only a package with a non-zero id gets its fields shown; an id of 0 falls to the else
        // branch and is replaced by a fresh object.
        if (callNoVoiceItem != null && callNoVoiceItem?.voicePacketId != 0L) {
            // Seeded only when empty, so a path already set by an upload is not overwritten by the
            // stored instruct URL.
            if (serverFileUrl.isEmpty()) {
                serverFileUrl = callNoVoiceItem?.callNoInstruct ?: ""
            }
            requireView().findViewById<EditText>(R.id.audioPkgNameEt).setText(callNoVoiceItem?.name)
            requireView().findViewById<EditText>(R.id.audioPkgNameEt).setSelection(callNoVoiceItem?.name?.length ?: 0)
            if (!TextUtils.isEmpty(serverFileUrl)) {
                // The shown name comes from the URL. The size comes from the stored file with the
                // APPEND_VOICE_END suffix in this package's voice directory.
                val fileName = QueueVoiceUtils.getShowVoiceFileName(serverFileUrl)

                val filePath = QueueVoiceUtils.findVoiceFilePath(HoraiSoundPlayerEngine.APPEND_VOICE_END,  QueueVoiceUtils.getVoiceFileDirectory(callNoVoiceItem?.voicePacketId ?: 0L))
                requireView().findViewById<TextView>(R.id.fileNameTv).setText(fileName)
                requireView().findViewById<TextView>(R.id.fileSizeTv).setText(FileUtil.getFileSizeStr(filePath))
                requireView().findViewById<LinearLayout>(R.id.uploadCompleted).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.uploadingLayout).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.uploadBtn).visibility = View.GONE
            } else {
                //语音包名称和上传录制好的叫号语音都没填写的时候为空白状态
                requireView().findViewById<LinearLayout>(R.id.uploadCompleted).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.uploadingLayout).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.uploadBtn).visibility = View.VISIBLE
            }
            // The key is the prefix plus the id, so id 42 reads "SP_CALL_VOICE_PACKAGE_CONFIG42";
            // an absent entry yields 0.
            defaultVoicePackage = PreferencesUtils.getInt(app(), "SP_CALL_VOICE_PACKAGE_CONFIG" + callNoVoiceItem?.voicePacketId, 0)//当前列表选中的语音包
        } else {
            // A fresh object with id left unset, so the save request sends no id and the server
            // assigns one.
            callNoVoiceItem = CustomVoiceInfo()
            callNoVoiceItem?.tableNoVoiceStatus = 0//语音包新增的时候是使用默认的语音
            requireView().findViewById<EditText>(R.id.audioPkgNameEt).setText("")
        }
        // Limits the name length and mirrors every edit into callNoVoiceItem.name.
        requireView().findViewById<EditText>(R.id.audioPkgNameEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Blank text skips the length check; afterTextChanged still stores it.
                if (s.isNullOrBlank()) {
                    return
                }
                try {
                    // Above 20 characters the last character is cut and the caret moved to the
                    // end, so 21 characters become 20. setText fires this watcher again, so a
                    // longer paste shrinks one character per pass until 20 remain.
                    if (s.length > 20) {
                        requireView().findViewById<EditText>(R.id.audioPkgNameEt).setText(s.subSequence(0, s.length - 1).toString())
                        requireView().findViewById<EditText>(R.id.audioPkgNameEt).setSelection(s.length - 1)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun afterTextChanged(s: Editable?) {
                // Stores the raw text; saveClick later overwrites it with the trimmed value.
                callNoVoiceItem?.name = s.toString()
            }

        })
        // Taken after the fresh object is created, so hasChanged has a reference in both the edit
        // and the new case.
        lastCallVoiceItem = callNoVoiceItem
        // Title depends on edit mode; the first listener saves and the second cancels.
        addOperatorActionBar(if (isEditAudio) "编辑自定义语音包" else "添加自定义语音包",
                View.OnClickListener {
                    saveClick()
                },
                View.OnClickListener {
                    cancelClick()
                })
        requireView().findViewById<LinearLayout>(R.id.audioTableLayout).setOnClickListener {
            go2uploadTable()
        }
        requireView().findViewById<TextView>(R.id.uploadBtn).setOnClickListener {
            // Stops any running preview before the picker opens; the change button below does the
            // same.
            VoiceManager.getInstance().stopForMedia()
            selectAudioFile()
        }
        requireView().findViewById<TextView>(R.id.changeGuideAudio).setOnClickListener {
            VoiceManager.getInstance().stopForMedia()
            selectAudioFile()
        }
        // The button label doubles as play state: "暂停" means playing and "试听" means idle.
        requireView().findViewById<TextView>(R.id.playBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isFragmentAdded()) {
                    return
                }
                // Does nothing until an upload or stored instruct URL exists.
                if (serverFileUrl.isNotEmpty()) {
                    try {
                        // The temp file path is derived from the uploaded URL; an empty result is
                        // shown as a format error.
                        val file = QueueVoiceUtils.getVoiceTmpFilePath(serverFileUrl)
                        if (TextUtils.isEmpty(file)) {
                            HoraiToastUtil.showShort(activity, "文件格式有误，播放出错")
                            return
                        }
                        var playPath: String? = null
                        val tmpFile = File(file)
                        // A non-empty temp copy is preferred. When editing, the stored file in the
                        // package directory is the fallback.
                        if (tmpFile.exists() && tmpFile.length() > 0) {
                            playPath = file
                        } else if (isEditAudio && callNoVoiceItem != null) {
                            val serverPath = QueueVoiceUtils.findVoiceFilePath(HoraiSoundPlayerEngine.APPEND_VOICE_END, QueueVoiceUtils.getVoiceFileDirectory(callNoVoiceItem!!.voicePacketId))
                            val serverFile = File(serverPath)
                            if (serverFile.exists() && serverFile.length() > 0) {
                                playPath = serverFile.absolutePath
                            }
                        }
                        // If neither file exists, the tap is silently ignored.
                        if (playPath.isNullOrEmpty()) {
                            return
                        }
                        val playBtn = requireView().findViewById<TextView>(R.id.playBtn)
                        if (playBtn.text.toString() == "暂停") {
                            VoiceManager.getInstance().stopForMedia()
                            requireView().findViewById<TextView>(R.id.playBtn).text = "试听"
                        } else {
                            // Resets the player before each new play.
                            VoiceManager.getInstance().reset()
                            // Playback callbacks can arrive after the fragment is detached, so
                            // resetBtn checks isFragmentAdded before touching the view.
                            fun resetBtn() {
                                if (!isFragmentAdded()) {
                                    return
                                }
                                requireView().findViewById<TextView>(R.id.playBtn).text = "试听"
                            }
                            VoiceManager.getInstance().playForMedia(playPath, object : OnMediaPlayerStateListener {
                                override fun onComplete() {
                                    resetBtn()
                                }

                                override fun onError() {
                                    resetBtn()
                                }

                                override fun onFinish() {
                                    resetBtn()
                                }

                                override fun isPlaying(isPlaying: Boolean) {
                                }

                            })
                            // The label is set after playback starts, so the next tap takes the
                            // stop branch.
                            requireView().findViewById<TextView>(R.id.playBtn).text = "暂停"
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        })
        // Skipped for a new package and for ids of 0 or below.
        if (isEditAudio && callNoVoiceItem != null && (callNoVoiceItem?.voicePacketId ?: 0L) > 0) {
            UploadThreadPoolExecutor.getInstance().execute {
                // When editing a saved package, copy its stored voice files into the temp
                // directory on a background thread. Preview and save both look for files under
                // temp paths, and onDestroy deletes that directory again.
                FileUtils.copyDirectory(QueueVoiceUtils.getVoiceFileDirectory(callNoVoiceItem!!.voicePacketId!!), QueueVoiceUtils.getVoiceTmpFileDirectory())

            }
        }
    }

    private fun go2uploadTable() {
        // A fresh bundle with the current package serialized under the same key initData reads.
        val bundle = Bundle()
        bundle.putString("customAudioPkg", myGson().toJson(callNoVoiceItem))

        activity?.let { (it as Activity).startSettingFragment(UploadAudioTableFragment::class.java, bundle) }

    }

    /**
     * Refreshes the table voices row on every onResume. Status 1 means table voices are in use;
     * any other value shows the default voice state.
     */
    private fun updateNoVoiceStatus() {
        if (callNoVoiceItem != null && callNoVoiceItem?.tableNoVoiceStatus==1) {
            // Count used in the dialog: available tables plus 10. With 5 tables it is 15.
            val allSize = TableDataService.getInstance().availableTableList.size + 10
            requireView().findViewById<TextView>(R.id.noUploadAllTv).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            requireView().findViewById<TextView>(R.id.useDefaultVoiceTv).visibility = View.VISIBLE
            // A null or missing tableNoVoice parses to null and takes the empty branch.
            var tableNoList: List<TableVoiceInfo>? = myGson().fromJson<List<TableVoiceInfo>>(callNoVoiceItem?.tableNoVoice, object : TypeToken<List<TableVoiceInfo>>() {}.type)
            if (tableNoList.isNullOrEmpty()){
                requireView().findViewById<TextView>(R.id.noUploadAllTv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.useDefaultVoiceTv).text = "使用默认语音"
            } else {
                var isAllUpload = true
                var uploadSize = 0
                // Counts entries with a URL; a single empty URL clears isAllUpload.
                tableNoList.forEach { tableVoiceInfo ->
                    if (TextUtils.isEmpty(tableVoiceInfo.url)){
                        isAllUpload = false
                    } else {
                        uploadSize += 1;
                    }
                }
                if (isAllUpload){
                    requireView().findViewById<TextView>(R.id.useDefaultVoiceTv).text = "使用自定义语音"
                    requireView().findViewById<TextView>(R.id.noUploadAllTv).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.useDefaultVoiceTv).text = "使用默认语音"
                    requireView().findViewById<TextView>(R.id.noUploadAllTv).visibility = View.VISIBLE
                    // With allSize 15 and 3 uploaded entries the message reports 12 missing.
                    val msg = "您有${allSize - uploadSize}个桌号相关语音没有上传，如果不上传，这些字符将采用默认语音"
                    // Shown on every resume while uploads are missing. "去上传" sits on the cancel
                    // button and opens the table page; "不上传了" only closes.
                    val commonDialog = CommonDialog("", msg, requireActivity())
                    commonDialog.setCancelButton("去上传") {
                        commonDialog.dismiss()
                        go2uploadTable()
                    }
                    commonDialog.setConfirmButton("不上传了") {
                        commonDialog.dismiss()
                    }
                    commonDialog.show()
                }
            }
        }else{
            // Status other than 1: an arrow icon is set and the row reads "使用默认语音".
            requireView().findViewById<TextView>(R.id.noUploadAllTv).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.table_arrow_right, 0)
            requireView().findViewById<TextView>(R.id.noUploadAllTv).text = "使用默认语音"
            requireView().findViewById<TextView>(R.id.useDefaultVoiceTv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.noUploadAllTv).visibility = View.GONE
        }
    }

    /**
     * 新增或者修改语音
     */
    private fun saveClick() {
        // Checks run in order: name first, then the upload. The first failure shows a toast and
        // stops.
        val text = requireView().findViewById<EditText>(R.id.audioPkgNameEt).text.toString()

        val trim = text.trim()
        if (TextUtils.isEmpty(trim)) {
            shortToast("请填写语音包名称")
            return
        }

        if (TextUtils.isEmpty(serverFileUrl)) {
            shortToast("请上传叫号引导语")
            return
        }

        // The trimmed name replaces the raw one the watcher stored.
        callNoVoiceItem?.name = trim
        callNoVoiceItem?.callNoInstruct = serverFileUrl
        updateCustomVoiceInfo()
    }

    private fun cancelClick() {
        // When hasChanged returns false the screen closes at once; otherwise a dialog asks before
        // discarding.
        if (!hasChanged()) {
            finish()
        } else {
            val commonDialog = CommonDialog("", "确认放弃此次编辑吗?", requireActivity())
            commonDialog.setCancelButton("继续编辑") {
                commonDialog.dismiss()
            }
            commonDialog.setConfirmButton("放弃") {
                commonDialog.dismiss()
                finish()
            }
            commonDialog.show()
        }
    }

    private fun hasChanged(): Boolean {
        // The result is equals between the two fields, and false when lastCallVoiceItem is null.
        return lastCallVoiceItem?.equals(callNoVoiceItem) ?: false
    }

    private fun selectAudioFile() {
        try {
            // Writes the current package into the arguments. onResume runs on return from the
            // picker and merges table voice fields from them, so it reads current values, not
            // older ones.
            arguments?.putString("customAudioPkg", myGson().toJson(callNoVoiceItem))
            val target = Intent("android.intent.action.PICK")
            target.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(target, PICK_FILE_REQUEST);
        } catch (e: Throwable) {
            try {
                val target = Intent("android.intent.action.GET_CONTENT")
                target.type = "audio/*"
                target.addCategory(Intent.CATEGORY_OPENABLE)
                startActivityForResult(target, PICK_FILE_REQUEST);
            } catch (e: Throwable) {
                val commonDialog = CommonDialog("", "当前设备不支持上传，您可以在手机端上传后，同步至本设备使用", requireActivity())
                commonDialog.setConfirmButton("知道了") {
                    commonDialog.dismiss()
                }
                commonDialog.show()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_FILE_REQUEST) {
                val selectedFile: Uri? = data?.getData()
                // Resolves the picked URI to a file path; an empty path ends with a toast.
                val voicePath = FileUtils.getPath(activity as Context?, selectedFile)
                if (TextUtils.isEmpty(voicePath)) {
                    shortToast("无法获取文件路径，请更换文件重新上传")
                    return
                }
                // Accepts .mp3, .ogg and .wav endings, ignoring case, so "A.MP3" passes.
                if (!voicePath.endsWith(".mp3", true) && !voicePath.endsWith(".ogg", true) && !voicePath.endsWith(".wav", true)) {
                    shortToast("请上传1M以内的mp3、ogg格式的语音文件")
                    return
                }
                // Deletes the temp copy of the previous upload before a new one starts.
                FileUtil.deleteFile(QueueVoiceUtils.getVoiceTmpFilePath(serverFileUrl))
                // Progress and failure callbacks check isFragmentAdded before touching the view.
                val uploadTask = UploadTask(HoraiSoundPlayerEngine.APPEND_VOICE_END, voicePath, object : ProgressListener {
                    override fun onProgress(fileName: String?, taskId: Int, totalBytes: Long, remainingBytes: Long, done: Boolean) {
                        if (!isFragmentAdded()) {
                            return
                        }
                        // Percent sent so far in Long arithmetic: total 200000 and remaining 50000
                        // give 150000*100/200000 = 75, shown as "75%".
                        val progress = (totalBytes - remainingBytes) * 100 / totalBytes
                        var progressStr = "$progress%"
                        Log.i("onProgress", "fileName$fileName progress$progressStr done$done")
                        // On done the completed layout is shown and serverFileUrl is set from the
                        // returned file name, which makes saving possible.
                        if (done) {
                            requireView().findViewById<LinearLayout>(R.id.uploadCompleted).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.uploadingLayout).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.uploadBtn).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.uploadAudioProgress).text = progressStr
                            requireView().findViewById<TextView>(R.id.fileSizeTv).text = FileUtil.getFileSizeStr(voicePath)
                            serverFileUrl = AudioFileUtils.getUploadedFilePath(fileName)
                            val showFileName = QueueVoiceUtils.getShowVoiceFileName(serverFileUrl)
                            requireView().findViewById<TextView>(R.id.fileNameTv).text = showFileName
                            Log.i("onProgress", "serverFileUrl$serverFileUrl fileName$fileName progress$progressStr done$done")

                        } else {
                            // While uploading, the progress layout shows the percent, the name and
                            // the total size.
                            requireView().findViewById<LinearLayout>(R.id.uploadCompleted).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.uploadingLayout).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.uploadBtn).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.uploadAudioProgress).text = progressStr
                            requireView().findViewById<TextView>(R.id.fileNameTv).text = QueueVoiceUtils.getShowVoiceFileName(fileName)
                            requireView().findViewById<TextView>(R.id.fileSizeTv).text = FileUtil.FormetFileSize(totalBytes)
                        }
                    }

                    // Failure restores the empty state and clears serverFileUrl, so saveClick
                    // blocks until a new upload succeeds.
                    override fun onFail(taskId: Int, message: String?) {
                        if (!isFragmentAdded()) {
                            return
                        }
                        // Falls back to a fixed message when the failure carries none.
                        shortToast(message ?: "上传失败，请重拾")
                        requireView().findViewById<LinearLayout>(R.id.uploadCompleted).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.uploadingLayout).visibility = View.GONE

                        requireView().findViewById<TextView>(R.id.uploadBtn).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.uploadAudioProgress).text = ""
                        requireView().findViewById<TextView>(R.id.fileSizeTv).text = ""
                        requireView().findViewById<TextView>(R.id.fileNameTv).text = ""
                        serverFileUrl = ""
                    }

                })
                UploadThreadPoolExecutor.getInstance().execute(uploadTask)
            }
        }
    }

    private fun updateCustomVoiceInfo() {
        // A shop id of 0 returns before the progress dialog, so no request is sent.
        if (getShopId() == 0) return
        showProgressDialog("保存中...")
        val request: MApiRequest<OQWUpdateCallNoVoiceResponse>
        val params = ArrayList<String>()
        // Builds the request object: instruct URL, table voice list, status and name, plus the id
        // when editing.
        val item = OQWCallNoInstructDetail()
        val tableNoVoiceList = ArrayList<OQWTableNoVoiceDetail>()
        val content = OQWCallNoVoiceContent()
        val callNoVoiceItem = OQWCallNoVoiceItem()
        item.url = this.callNoVoiceItem?.callNoInstruct
        // Parsed once here and also used by nextAction to copy each table voice file.
        var tableNoList: List<TableVoiceInfo>? = myGson().fromJson<List<TableVoiceInfo>>(this.callNoVoiceItem?.tableNoVoice, object : TypeToken<List<TableVoiceInfo>>() {}.type)
        tableNoList?.forEach {
            val tableNoVoice = OQWTableNoVoiceDetail()
            tableNoVoice.key = it.key
            tableNoVoice.url = it.url
            tableNoVoiceList.add(tableNoVoice)
        }
        content.tableNoVoice = tableNoVoiceList.toTypedArray()
        content.tableNoVoiceStatus = this.callNoVoiceItem?.tableNoVoiceStatus ?: 0
        content.callNoInstruct = item
        callNoVoiceItem.voicePacketContent = content
        callNoVoiceItem.voicePacketName = this.callNoVoiceItem?.name
        // Only edit mode sends an id; a new package gets its id from the response.
        if (isEditAudio) {
            if (this.callNoVoiceItem?.voicePacketId != null) {
                callNoVoiceItem.voicePacketId = this.callNoVoiceItem?.voicePacketId!!.toInt()
                // Marks the item with status 1 when it is the package the player is using now.
                if (callNoVoiceItem.voicePacketId == QueueVoicePlayerManager.getInstance().getCurrentVoiceId()){
                    callNoVoiceItem.status = 1//编辑的时候如果是当前使用的语音包的话需要加上使用中的状态
                }
            }//如果是编辑需要带id
        }
        // The whole item travels as one form pair: the name "voicepacketitem" followed by its
        // JSON.
        val voicepacketitem = myGson().toJson(callNoVoiceItem).toString()
        params.add("voicepacketitem")
        params.add(voicepacketitem)
        request = BasicMApiRequest.mapiPost("http://mapi.example/mapi/queue/updatecallnovoice.oqw", OQWUpdateCallNoVoiceResponse.DECODER, *params.toTypedArray())
        HoraiServiceManager.mapiService()?.exec(request, object : ModelRequestHandler<OQWUpdateCallNoVoiceResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWUpdateCallNoVoiceResponse>?, error: SimpleMsg?) {
                if (isFragmentAdded()) {
                    dismissProgressDialog()
                    shortToast(error?.content() ?: "")
                }
            }

            override fun onRequestFinish(req: MApiRequest<OQWUpdateCallNoVoiceResponse>?, result: OQWUpdateCallNoVoiceResponse?) {
                if (!isFragmentAdded()) {
                    return
                }
                // Only status code 2000 counts as success; anything else closes the dialog and
                // shows the error description.
                if (result?.statusCode == 2000) {
                    val content = result.content!!
                    //id为0的时候表示新增，接口返回时候才能拿到
                    val voicePacketId = content.voicePacketId
                    // For a new package this is the first real id.
                    this@UploadAudioGuideFragment.callNoVoiceItem?.voicePacketId = voicePacketId.toLong()

                    // Writes the preference read in initView under the returned id.
                    PreferencesUtils.putInt(app(), "SP_CALL_VOICE_PACKAGE_CONFIG" + this@UploadAudioGuideFragment.callNoVoiceItem?.voicePacketId, defaultVoicePackage)//当前列表选中的语音包
                    // Saves the package locally before the files are copied.
                    customVoiceInfoDao()!!.insertOrReplace(this@UploadAudioGuideFragment.callNoVoiceItem)
                    // Runs on the thread pool. It deletes the package directory, copies the guide
                    // and each table voice that has a URL from temp paths into it under the same
                    // file names, then after 1000 ms shows the toast, closes the dialog and
                    // finishes with is_pop_back set.
                    val nextAction = Runnable {
                        // Clears the directory first, so files from an older version of the
                        // package do not stay.
                        FileUtils.deleteDirectory(QueueVoiceUtils.getVoiceFileDirectory(voicePacketId.toLong()))
                        val file = QueueVoiceUtils.getVoiceTmpFilePath(serverFileUrl)
                        val tmpFile = File(file)
                        FileUtil.copyFile(file, QueueVoiceUtils.getVoiceFilePath(voicePacketId.toLong(), tmpFile.name))
                        if (tableNoList != null) {
                            for (tmpInfo in tableNoList!!) {
                                if (!TextUtils.isEmpty(tmpInfo.url)) {
                                    val file = QueueVoiceUtils.getVoiceTmpFilePath(tmpInfo.url)
                                    val tmpFile = File(file)
                                    FileUtil.copyFile(file, QueueVoiceUtils.getVoiceFilePath(voicePacketId.toLong(), tmpFile.name))
                                }
                            }
                        }
                        handler.postDelayed(Runnable {
                            shortToast("保存成功")
                            dismissProgressDialog()
                            val bundle = Bundle()
                            bundle.putBoolean("is_pop_back", true)
                            finish(bundle)
                        }, 1000)
                    }
                    // The dialog is shown again while files are copied.
                    showProgressDialog("保存中...")
                    val customVoicePackageId = ShopConfigManager.getInstance().customVoicePackageId
                    // Posts CheckoutCallPackageEvent when the saved package is the shop's
                    // configured custom package; this happens before the file copy runs.
                    if (this@UploadAudioGuideFragment.callNoVoiceItem?.voicePacketId != null && customVoicePackageId == this@UploadAudioGuideFragment.callNoVoiceItem?.voicePacketId) {
                        EventBus.getDefault().post(CheckoutCallPackageEvent(customVoicePackageId))
                    }
                    UploadThreadPoolExecutor.getInstance().execute(nextAction)
                } else {
                    dismissProgressDialog()
                    shortToast(result?.errorDescription ?: "")
                }

            }

        })
        // Registers the request with the base class's auto-abort list.
        addAutoAbortRequest(request)

    }

    override fun onStop() {
        // Stop any preview and reset the label. This runs on every stop, including when the file
        // picker or the table voices page covers this screen.
        val playBtn = requireView().findViewById<TextView>(R.id.playBtn)
        if (playBtn.text.toString() == "暂停") {
            VoiceManager.getInstance().stopForMedia()
            requireView().findViewById<TextView>(R.id.playBtn).text = "试听"
        }
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Back from the table voices page, which returns the package with its table voices.
        myGson().fromJson(arguments?.getString("customAudioPkg"), CustomVoiceInfo::class.java)?.let {
            callNoVoiceItem?.tableNoVoice = it.tableNoVoice
            callNoVoiceItem?.tableNoVoiceStatus = it.tableNoVoiceStatus
        }
        // Runs after the merge, so the row and the dialog use the table voice fields just read.
        updateNoVoiceStatus()
    }

    override fun onDestroy() {
        // Drops a pending delayed finish so it cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
        // The temp copies are kept while the screen lives, so a save after the picker or the
        // table voices page still finds them; clear the temp directory in the background.
        UploadThreadPoolExecutor.getInstance().execute {
            FileUtils.deleteDirectory(QueueVoiceUtils.getVoiceTmpFileDirectory())
        }
        super.onDestroy()
        // Also closes a save dialog still open when the screen goes away.
        dismissProgressDialog()
    }
}
