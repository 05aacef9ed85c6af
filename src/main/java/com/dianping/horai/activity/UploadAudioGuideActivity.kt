/*
 * Lets the user create or edit a custom call voice package, which is a name and a guide audio file
 * plus optional per-table voice files, and save it to the server and then to local storage.
 * onCreate picks edit mode when a CustomVoiceInfo arrives in the intent and add mode otherwise. It
 * wires the name field and the play, upload and table buttons, and for a stored package it copies
 * the package's files into the shared temp voice directory. A picked file (request code 1) is
 * uploaded by an UploadTask whose progress callbacks set serverFileUrl, and the table screen
 * (request code 2) returns table voice JSON, a status and defaultVoicePackage. saveClick validates
 * the input and calls updateCustomVoiceInfo, which posts the package, stores it in the DAO and
 * preferences, and copies files from the temp directory into the package directory. finish deletes
 * the temp directory in the background, which is why the save path posts finish only after its
 * copy has run.
 */
package com.dianping.horai.activity

import com.dianping.horai.base.base.BaseHoraiActivity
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
import com.dianping.horai.common.R
import com.dianping.horai.constants.CheckoutCallPackageEvent
import com.dianping.horai.dataservice.TableDataService
import com.dianping.horai.base.manager.VoiceManager
import com.dianping.horai.manager.config.ShopConfigManager
import com.dianping.horai.mapimodel.OQWCallNoInstructDetail
import com.dianping.horai.mapimodel.OQWCallNoVoiceContent
import com.dianping.horai.mapimodel.OQWCallNoVoiceItem
import com.dianping.horai.mapimodel.OQWTableNoVoiceDetail
import com.dianping.horai.mapimodel.OQWUpdateCallNoVoiceResponse
import com.dianping.horai.model.CustomVoiceInfo
import com.dianping.horai.model.TableVoiceInfo
import com.dianping.horai.base.sound.HoraiSoundPlayerEngine
import com.dianping.horai.base.sound.QueueVoicePlayerManager
import com.dianping.horai.base.sound.QueueVoiceUtils
import com.dianping.horai.base.sound.broadcastplayer.OnMediaPlayerStateListener
import com.dianping.horai.base.utils.FileUtil
import com.dianping.horai.base.utils.FileUtils
import com.dianping.horai.base.utils.PreferencesUtils
import com.dianping.horai.utils.app
import com.dianping.horai.utils.customVoiceInfoDao
import com.dianping.horai.utils.getShopId
import com.dianping.horai.utils.getUriScheme
import com.dianping.horai.utils.mapiService
import com.dianping.horai.utils.myGson
import com.dianping.horai.base.utils.shortToast
import com.dianping.horai.utils.upload.AudioFileUtils
import com.dianping.horai.base.utils.upload.ProgressListener
import com.dianping.horai.base.utils.upload.UploadTask
import com.dianping.horai.utils.upload.UploadThreadPoolExecutor
import com.dianping.horai.view.CommonDialog
import com.dianping.model.SimpleMsg
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import java.io.File

class UploadAudioGuideActivity : BaseHoraiActivity() {

    /**
     * The package being edited, or a fresh CustomVoiceInfo in add mode; after onCreate it is
     * non-null, and saveClick and onActivityResult write their results into it.
     */
    var callNoVoiceItem: CustomVoiceInfo? = null

    /**
     * True when the caller asked to open the table-voice screen at once; read from the
     * "isContained" extra, which defaults to false.
     */
    private var isContained = false

    /**
     * Set in onCreate to the same object as callNoVoiceItem; hasChanged compares the two.
     */
    private var lastCallVoiceItem: CustomVoiceInfo? = null

    /**
     * Edit mode when true. It decides the title, whether the stored package directory is used as a
     * playback fallback, and whether the server id is sent on save.
     */
    var isEditAudio = false

    /**
     * Empty means no guide audio is ready, and saveClick refuses to save in that case. It is set
     * from the stored package in edit mode, replaced when an upload completes and cleared when an
     * upload fails.
     */
    var serverFileUrl = "" //自定义叫号语音包文件url

    /**
     * Created when the activity is constructed, so the delayed close posted from the save path
     * runs on that thread's looper; onDestroy removes its pending callbacks.
     */
    var handler: Handler = Handler()

    /**
     * Per-package setting stored in preferences under "SP_CALL_VOICE_PACKAGE_CONFIG" plus the
     * package id, defaulting to 0. It is passed to the table screen, replaced by that screen's
     * result and written back on a successful save.
     */
    var defaultVoicePackage: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_audio_guide)
        callNoVoiceItem = intent.getParcelableExtra("customAudioPkg")
        isContained = intent.getBooleanExtra("isContained", false)
        // Opens the table-voice screen straight away (request code 2) with isDefault false.
        // defaultVoicePackage is read from preferences first so the stored setting is passed on.
        if (callNoVoiceItem != null) {
            defaultVoicePackage = PreferencesUtils.getInt(app() as Context, "SP_CALL_VOICE_PACKAGE_CONFIG" + callNoVoiceItem?.id, 0)
        }
        if (isContained) {
            val uri = Uri.parse(getUriScheme() + "uploadaudiotable")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.putExtra("id", callNoVoiceItem?.id)
            intent.putExtra("isDefault", false)
            intent.putExtra("tableNoVoice", callNoVoiceItem?.tableNoVoice ?: "")
            intent.putExtra("defaultVoicePackage", defaultVoicePackage)
            startActivityForResult(intent, 2)
        }
        // Edit mode is decided before the else branch below creates an empty item, so a new
        // package never counts as an edit.
        isEditAudio = (callNoVoiceItem != null)
        if (callNoVoiceItem != null) {
            //编辑
            serverFileUrl = callNoVoiceItem?.callNoInstruct ?: ""
            findViewById<EditText>(R.id.audioPkgNameEt).setText(callNoVoiceItem?.name)
            findViewById<EditText>(R.id.audioPkgNameEt).setSelection(callNoVoiceItem?.name?.length?:0)
            var fileName = QueueVoiceUtils.getShowVoiceFileName(serverFileUrl)
            var localFilePath = QueueVoiceUtils.findVoiceFilePath(HoraiSoundPlayerEngine.APPEND_VOICE_END, QueueVoiceUtils.getVoiceFileDirectory(callNoVoiceItem!!.id))
            findViewById<TextView>(R.id.fileNameTv).text = fileName
            findViewById<TextView>(R.id.fileSizeTv).text = FileUtil.getFileSizeStr(localFilePath)
            findViewById<LinearLayout>(R.id.uploadCompleted).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.uploadingLayout).visibility = View.GONE
            findViewById<TextView>(R.id.uploadBtn).visibility = View.GONE
            defaultVoicePackage = PreferencesUtils.getInt(app() as Context, "SP_CALL_VOICE_PACKAGE_CONFIG" + callNoVoiceItem?.id, 0)

        } else {
            //新增
            callNoVoiceItem = CustomVoiceInfo()
            // A status of 0 makes go2uploadTable open the table screen with isDefault true.
            callNoVoiceItem?.tableNoVoiceStatus = 0
        }

        findViewById<EditText>(R.id.audioPkgNameEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Caps the name at 20 characters by dropping the last character. setText fires this
            // listener again, so a pasted 23-character name is cut to 22, then 21, then 20, where
            // the check stops.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!s.isNullOrBlank()) {
                    try {
                        if (s.length > 20) {
                            findViewById<EditText>(R.id.audioPkgNameEt)
                                .setText(s.subSequence(0, s.length - 1).toString());
                            findViewById<EditText>(R.id.audioPkgNameEt).setSelection(s.length - 1);
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Taken after the add branch has built its item, so in both modes the snapshot points at
        // the item that saveClick will fill in.
        lastCallVoiceItem = callNoVoiceItem
        if (isEditAudio) {
            initOperateBar("编辑自定义语音包", { saveClick() }, { cancelClick() })
        } else {
            initOperateBar("添加自定义语音包", { saveClick() }, { cancelClick() })
        }

        findViewById<LinearLayout>(R.id.audioTableLayout).setOnClickListener {
            go2uploadTable()
        }
        // Any running preview is stopped before the picker opens, because the new upload deletes
        // the temp file that the preview may be reading.
        findViewById<TextView>(R.id.uploadBtn).setOnClickListener {
            VoiceManager.getInstance().stopForMedia()
            selectAudioFile()
        }
        findViewById<TextView>(R.id.changeGuideAudio).setOnClickListener {
            VoiceManager.getInstance().stopForMedia()
            selectAudioFile()
        }

        findViewById<TextView>(R.id.playBtn).setOnClickListener {
            if (isActivityFinish()) {
                return@setOnClickListener
            }
            // Playback needs a guide URL. The temp copy of that URL's file is tried first, because
            // it holds a fresh upload or the copy made at the end of onCreate. In edit mode the
            // file ending in APPEND_VOICE_END in the package directory is the fallback.
            if (serverFileUrl.length > 0) {
                try {
                    var path =
                        QueueVoiceUtils.getVoiceTmpFilePath(serverFileUrl)
                    var file = File(path)
                    var playPath: String? = null
                    if (file.exists() && file.length() > 0) {
                        playPath = path

                    } else {
                        if (isEditAudio && callNoVoiceItem != null) {
                            var path = QueueVoiceUtils.findVoiceFilePath(
                                HoraiSoundPlayerEngine.APPEND_VOICE_END,
                                QueueVoiceUtils.getVoiceFileDirectory(callNoVoiceItem!!.id)
                            )
                            var file = File(path)
                            if (file.exists() && file.length() > 0) {
                                playPath = file.absolutePath
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(playPath)) {
                        // The button label is the play state: when it shows 暂停 a tap stops
                        // playback, otherwise playback starts and the label changes to 暂停.
                        if (findViewById<TextView>(R.id.playBtn).text.toString() == "暂停") {
                            VoiceManager.getInstance().stopForMedia()
                            findViewById<TextView>(R.id.playBtn).text = "试听"
                        } else {
                            VoiceManager.getInstance().reset()
                            // Restores the 试听 label once playback completes, fails or finishes,
                            // unless the screen is already closing.
                            fun resetBtn() {
                                if (isActivityFinish()) {
                                    return
                                }
                                findViewById<TextView>(R.id.playBtn).text =
                                    "试听"
                            }
                            VoiceManager.getInstance().playForMedia(playPath,
                                object : OnMediaPlayerStateListener {
                                    override fun onComplete() {
                                        resetBtn()
                                    }

                                    override fun onError() {
                                        resetBtn()
                                    }

                                    override fun isPlaying(isPlaying: Boolean) {

                                    }

                                    override fun onFinish() {
                                        resetBtn()
                                    }
                                })
                            findViewById<TextView>(R.id.playBtn).text = "暂停"
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        // Only a stored package (id above 0) is copied. Its directory goes into the temp directory
        // on the upload thread pool, so preview and save can find its files by their temp paths.
        if (isEditAudio && callNoVoiceItem != null) {
            if (callNoVoiceItem!!.id > 0) {
                //线上的
                UploadThreadPoolExecutor.getInstance().execute(Runnable {
                    var tmpDir = QueueVoiceUtils.getVoiceFileDirectory(callNoVoiceItem!!.id)
                    FileUtils.copyDirectory(
                        tmpDir,
                        QueueVoiceUtils.getVoiceTmpFileDirectory()
                    )
                })
            }
        }

    }

    /**
     * Opens the table-voice screen for a result under request code 2. isDefault is true only while
     * tableNoVoiceStatus is 0, unlike the call in onCreate, which always sends false.
     */
    private fun go2uploadTable() {
        val uri = Uri.parse(getUriScheme() + "uploadaudiotable")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.putExtra("id", callNoVoiceItem?.id)
        intent.putExtra("isDefault", callNoVoiceItem?.tableNoVoiceStatus == 0)
        intent.putExtra("tableNoVoice", callNoVoiceItem?.tableNoVoice ?: "")
        intent.putExtra("defaultVoicePackage", defaultVoicePackage)
        startActivityForResult(intent, 2)
    }

    fun isActivityFinish(): Boolean {
        return isFinishing
    }

    /**
     * Refreshes the table-voice labels without a dialog on each resume. onActivityResult runs
     * before onResume, so after the table screen closes the dialog version runs first and this one
     * then sets the labels again.
     */
    override fun onResume() {
        super.onResume()
        updateNoVoiceStatus()
    }

    /**
     * Variant used only after the table screen returns. A status other than 1 shows the
     * default-voice label and hides the missing-uploads line. Otherwise it parses the table voice
     * JSON, counts the entries that have a URL, and when any entry has none it offers a dialog
     * that can reopen the table screen.
     */
    private fun updateNoVoiceStatus1() {
        if (callNoVoiceItem == null || callNoVoiceItem?.tableNoVoiceStatus != 1) {
            findViewById<TextView>(R.id.noUploadAllTv).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.table_arrow_right,
                0
            )
            findViewById<TextView>(R.id.noUploadAllTv).text = "使用默认语音"
            findViewById<TextView>(R.id.useDefaultVoiceTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.noUploadAllTv).visibility = View.GONE
            return
        }
        var tableSize = TableDataService.getInstance().availableTableList.size
        // The dialog count is tableVoiceSize minus the entries with a URL. For example, 8
        // available tables give 18, and with 5 uploaded entries the dialog reports 13.
        var tableVoiceSize = tableSize + 10
        var realCount = 0

        findViewById<TextView>(R.id.noUploadAllTv).setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            0,
            0
        )
        findViewById<TextView>(R.id.useDefaultVoiceTv).visibility = View.VISIBLE
        var infoList: List<TableVoiceInfo>? =
            myGson().fromJson(
                callNoVoiceItem?.tableNoVoice,
                object : TypeToken<List<TableVoiceInfo>>() {

                }.type
            )
        // Gson returns null for a null JSON string, so an unset tableNoVoice falls back to the
        // default-voice label here.
        if (infoList == null || infoList.isEmpty()) {
            findViewById<TextView>(R.id.noUploadAllTv).visibility = View.GONE
            findViewById<TextView>(R.id.useDefaultVoiceTv).text = "使用默认语音"
            return
        }
        var isAllUploaded = true
        infoList.forEach {
            if (TextUtils.isEmpty(it.url)) {
                isAllUploaded = false
            } else {
                realCount++
            }
        }
        if (isAllUploaded) {
            findViewById<TextView>(R.id.useDefaultVoiceTv).text = "使用自定义语音"
            findViewById<TextView>(R.id.noUploadAllTv).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.useDefaultVoiceTv).text = "使用默认语音"
            findViewById<TextView>(R.id.noUploadAllTv).visibility = View.VISIBLE
            var dialog = CommonDialog("", "您有${tableVoiceSize - realCount}个桌号相关语音没有上传，如果不上传，这些字符将采用默认语音", this)
            dialog.setCancelButton("去上传") {
                dialog.dismiss()
                go2uploadTable()

            }
            dialog.setConfirmButton("不上传了") {
                dialog.dismiss()

            }
            dialog.show()
        }
    }

    /**
     * Same label logic as updateNoVoiceStatus1, using tableList instead of availableTableList,
     * with no count and no dialog. With status 1, a list in which every entry has a URL shows the
     * custom-voice label, and any entry without a URL shows the default label plus the
     * missing-uploads line.
     */
    private fun updateNoVoiceStatus() {
        if (callNoVoiceItem == null || callNoVoiceItem?.tableNoVoiceStatus != 1) {
            findViewById<TextView>(R.id.noUploadAllTv).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.table_arrow_right,
                0
            )
            findViewById<TextView>(R.id.noUploadAllTv).text = "使用默认语音"
            findViewById<TextView>(R.id.useDefaultVoiceTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.noUploadAllTv).visibility = View.GONE
            return
        }
        var tableSize = TableDataService.getInstance().tableList.size
        var tableVoiceSize = tableSize + 10

        findViewById<TextView>(R.id.noUploadAllTv).setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            0,
            0
        )
        findViewById<TextView>(R.id.useDefaultVoiceTv).visibility = View.VISIBLE
        var infoList: List<TableVoiceInfo>? =
            myGson().fromJson(
                callNoVoiceItem?.tableNoVoice,
                object : TypeToken<List<TableVoiceInfo>>() {

                }.type
            )
        if (infoList == null || infoList.isEmpty()) {
            findViewById<TextView>(R.id.noUploadAllTv).visibility = View.GONE
            findViewById<TextView>(R.id.useDefaultVoiceTv).text = "使用默认语音"
            return
        }
        var isAllUploaded = true
        infoList.forEach {
            if (TextUtils.isEmpty(it.url)) {
                isAllUploaded = false
            }
        }
        if (isAllUploaded) {
            findViewById<TextView>(R.id.useDefaultVoiceTv).text = "使用自定义语音"
            findViewById<TextView>(R.id.noUploadAllTv).visibility = View.GONE
        } else {
            infoList.size
            findViewById<TextView>(R.id.useDefaultVoiceTv).text = "使用默认语音"
            findViewById<TextView>(R.id.noUploadAllTv).visibility = View.VISIBLE
        }
    }


    /**
     * Back goes through the same confirm-before-discard check as the cancel button.
     */
    override fun onBackPressed() {
        cancelClick()
    }

    /**
     * Saving requires a trimmed non-empty name and a ready guide URL; each missing item stops the
     * save with its own toast. Both values are copied into callNoVoiceItem before the request is
     * built from it.
     */
    private fun saveClick() {
        var audioPkgName = findViewById<EditText>(R.id.audioPkgNameEt).text.toString().trim()
        if (TextUtils.isEmpty(audioPkgName)) {
            shortToast("请填写语音包名称")
            return
        }
        if (TextUtils.isEmpty(serverFileUrl)) {
            shortToast("请上传叫号引导语")
            return
        }
        callNoVoiceItem?.name = audioPkgName
        callNoVoiceItem?.callNoInstruct = serverFileUrl

        updateCustomVoiceInfo()
    }

    /**
     * When hasChanged() is false the screen closes at once. Otherwise a dialog appears: continuing
     * keeps the screen open, and discarding sets RESULT_OK and finishes.
     */
    private fun cancelClick() {
        if (!hasChanged()) {
            finish()
            return
        }
        var dialog = CommonDialog("", "确认放弃此次编辑吗?", this)
        dialog.setCancelButton("继续编辑") {
            dialog.dismiss()
        }
        dialog.setConfirmButton("放弃") {
            dialog.dismiss()
            setResult(Activity.RESULT_OK)
            finish()
        }
        dialog.show()
    }

    private fun hasChanged(): Boolean {
        return lastCallVoiceItem!! == callNoVoiceItem
    }

    private fun selectAudioFile() {
        try {
            val intent = Intent(Intent.ACTION_PICK)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(intent, 1)
        } catch (t: Throwable){
            try {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "audio/*"
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                startActivityForResult(intent, 1)
            } catch (t: Throwable) {
                var dialog =
                    CommonDialog("", "当前设备不支持上传，您可以在手机端上传后，同步至本设备使用", this)
                dialog.setConfirmButton("知道了") {
                    dialog.dismiss()
                }
                dialog.show()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for both request codes, so a cancelled picker
        // or table screen leaves all state as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                val uri = data?.data
                // The picked URI is turned into a file path. An empty result stops here with a
                // toast, because UploadTask needs a path.
                var voicePath = FileUtils.getPath(this, uri)
                if (TextUtils.isEmpty(voicePath)) {
                    shortToast("无法获取文件路径，请更换文件重新上传")
                    return
                }
                // Only the extension is checked, and without regard to case: "Guide.MP3" and
                // "a.ogg" pass, while "a.wav" is rejected.
                if (!voicePath.endsWith(".mp3", ignoreCase = true) && !voicePath.endsWith(
                        ".ogg",
                        ignoreCase = true
                    )
                ) {
                    shortToast("请上传1M以内的mp3、ogg格式的语音文件")
                    return
                }
                // The temp copy tied to the current serverFileUrl is deleted before a new upload
                // replaces that URL.
                var path = QueueVoiceUtils.getVoiceTmpFilePath(serverFileUrl)
                FileUtil.deleteFile(path)
                val voice = UploadTask(
                    HoraiSoundPlayerEngine.APPEND_VOICE_END,
                    voicePath,
                    object : ProgressListener {
                        // A failed upload returns the screen to its empty state and clears
                        // serverFileUrl, so saveClick blocks until a later upload succeeds.
                        override fun onFail(taskId: Int, message: String?) {
                            if (isActivityFinish()) {
                                return
                            }

                            shortToast(message!!)
                            findViewById<LinearLayout>(R.id.uploadCompleted).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.uploadingLayout).visibility = View.GONE
                            findViewById<TextView>(R.id.uploadBtn).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.uploadAudioProgress).text = ""
                            findViewById<TextView>(R.id.fileSizeTv).text = ""
                            findViewById<TextView>(R.id.fileNameTv).text = ""
                            serverFileUrl = ""


                        }

                        override fun onProgress(
                            fileName: String?,
                            taskId: Int,
                            totalBytes: Long,
                            remainingBytes: Long,
                            done: Boolean
                        ) {
                            if (isActivityFinish()) {
                                return
                            }

                            // Percent uploaded, using integer division. For example, totalBytes
                            // 2000 with remainingBytes 500 gives (1500 * 100) / 2000 = 75%.
                            var progress = (((totalBytes - remainingBytes) * 100) / totalBytes).toString() + "%"
                            Log.i("onProgress", "fileName" + fileName + " progress" + progress + " done" + done)
                            // Only the done callback sets serverFileUrl from the uploaded file
                            // name. While done is false the screen shows the progress layout, the
                            // local name and the total size.
                            if (done) {
                                findViewById<LinearLayout>(R.id.uploadCompleted).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.uploadingLayout).visibility = View.GONE
                                findViewById<TextView>(R.id.uploadBtn).visibility = View.GONE
                                findViewById<TextView>(R.id.uploadAudioProgress).text = progress
                                var fileSize = FileUtil.getFileSizeStr(voicePath)
                                findViewById<TextView>(R.id.fileSizeTv).text = fileSize
                                serverFileUrl = AudioFileUtils.getUploadedFilePath(fileName)

                                var serverFileName = QueueVoiceUtils.getShowVoiceFileName(serverFileUrl)
                                findViewById<TextView>(R.id.fileNameTv).text = serverFileName
                                Log.i(
                                    "onProgress",
                                    "serverFileUrl" + serverFileUrl + " fileName" + fileName + " progress" + progress + " done" + done
                                )

                            } else {
                                findViewById<LinearLayout>(R.id.uploadCompleted).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.uploadingLayout).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.uploadBtn).visibility = View.GONE
                                findViewById<TextView>(R.id.uploadAudioProgress).text = progress
                                findViewById<TextView>(R.id.fileNameTv).text = QueueVoiceUtils.getShowVoiceFileName(fileName)
                                findViewById<TextView>(R.id.fileSizeTv).text = FileUtil.FormetFileSize(totalBytes)
                            }
                        }
                    })
                UploadThreadPoolExecutor.getInstance().execute(voice)
            }else if(requestCode == 2) {
                // The table screen returns its table voice JSON, an int status and
                // defaultVoicePackage. A missing JSON string keeps the current tableNoVoice, and a
                // missing status becomes 0.
                var tables = data?.getStringExtra("tableNoVoice")
                var isDefault = data?.getIntExtra("isDefault", 0)
                defaultVoicePackage = data?.getIntExtra("defaultVoicePackage", 0)?:0
                if (tables != null) {
                    callNoVoiceItem?.tableNoVoice = tables
                }
                callNoVoiceItem?.tableNoVoiceStatus = isDefault ?: 0
                updateNoVoiceStatus1()
            }

        }
    }

    /**
     * Builds the request from callNoVoiceItem: the guide URL, the key and URL of each parsed table
     * voice entry, the status and the name. The id is sent only in edit mode, and status 1 is
     * added when this package is the one the player is currently using. When getShopId() is 0 the
     * method returns without a request or a toast.
     */
    private fun updateCustomVoiceInfo() {

        if (getShopId() == 0) {
            return
        }
        showProgressDialog("保存中...")
        var callNoInstructDetail = OQWCallNoInstructDetail()
        var infoList = ArrayList<OQWTableNoVoiceDetail>()
        var callNoVoiceContent = OQWCallNoVoiceContent()
        var voiceItem = OQWCallNoVoiceItem()


        callNoInstructDetail.url = this.callNoVoiceItem?.callNoInstruct

        var tableNoVoices: List<TableVoiceInfo>? = myGson().fromJson(
            this.callNoVoiceItem?.tableNoVoice,
            object : TypeToken<List<TableVoiceInfo>>() {
            }.type
        )
        // A null or unparsable tableNoVoice leaves infoList empty, so an empty array is sent.
        tableNoVoices?.forEach {
            var tableVoice = OQWTableNoVoiceDetail()
            tableVoice.key = it.key
            tableVoice.url = it.url
            infoList.add(tableVoice)
        }
        callNoVoiceContent.tableNoVoice = infoList.toTypedArray()
        callNoVoiceContent.tableNoVoiceStatus = this.callNoVoiceItem!!.tableNoVoiceStatus
        callNoVoiceContent.callNoInstruct = callNoInstructDetail
        voiceItem.voicePacketContent = callNoVoiceContent
        voiceItem.voicePacketName = this.callNoVoiceItem?.name
        if (isEditAudio) {
            voiceItem.voicePacketId = this.callNoVoiceItem!!.id.toInt()
            if (voiceItem.voicePacketId == QueueVoicePlayerManager.getInstance().getCurrentVoiceId()) {
                voiceItem.status = 1
            }
        }

        // The whole package is serialized to JSON and posted as the single form field
        // "voicepacketitem".
        val voicepacketitem = myGson().toJson(voiceItem).toString()

        val mapiRequest = BasicMApiRequest.mapiPost(
            "http://mapi.queue-service.example/mapi/queue/updatecallnovoice.oqw", OQWUpdateCallNoVoiceResponse.DECODER,
            "voicepacketitem", voicepacketitem)
        mapiService().exec(mapiRequest, object : ModelRequestHandler<OQWUpdateCallNoVoiceResponse>() {

            override fun onRequestFailed(req: MApiRequest<OQWUpdateCallNoVoiceResponse>?, error: SimpleMsg?) {
                if (isActivityFinish()) {
                    return
                }

                // Failure and non-2000 replies only close the progress dialog and show the server
                // message, leaving the screen open for another try.
                dismissProgressDialog()
                shortToast(error!!.content())
            }

            override fun onRequestFinish(req: MApiRequest<OQWUpdateCallNoVoiceResponse>?, result: OQWUpdateCallNoVoiceResponse?) {
                if (isActivityFinish()) {
                    return
                }

                if (result != null && result.statusCode == 2000) {
                    var content = result.content
                    var packetId = content.voicePacketId
                    // A new package takes the id from the server before the preference key and the
                    // DAO row are written, so both are stored under that id.
                    if (!isEditAudio) {
                        callNoVoiceItem?.id = packetId.toLong()
                    }
                    PreferencesUtils.putInt(app() as Context, "SP_CALL_VOICE_PACKAGE_CONFIG" + callNoVoiceItem?.id, defaultVoicePackage)
                    customVoiceInfoDao().insertOrReplace(callNoVoiceItem)
                    // Runs on the upload pool. It clears the package directory, copies the guide
                    // file and each table voice file that has a URL from their temp paths into it,
                    // and then posts the close a second later. The copying therefore ends before
                    // finish deletes the temp directory.
                    val runnable = Runnable {
                        var dir =
                            QueueVoiceUtils.getVoiceFileDirectory(packetId.toLong())
                        FileUtils.deleteDirectory(dir)
                        var path =
                            QueueVoiceUtils.getVoiceTmpFilePath(serverFileUrl)
                        FileUtil.copyFile(path,
                            QueueVoiceUtils.getVoiceFilePath(packetId.toLong(), QueueVoiceUtils.getVoiceFileName(
                                serverFileUrl)))
                        tableNoVoices?.forEach {
                            if (!TextUtils.isEmpty(it.url)) {
                                var path = QueueVoiceUtils.getVoiceTmpFilePath(it.url)
                                val file = File(path)
                                FileUtil.copyFile(path,
                                    QueueVoiceUtils.getVoiceFilePath(packetId.toLong(), file.name))
                            }
                        }

                        handler.postDelayed({
                            shortToast("保存成功")
                            setResult(Activity.RESULT_OK)
                            dismissProgressDialog()
                            finish()
                        }, 1000)
                    }
                    showProgressDialog("保存中...")

                    //修改了当前叫号语音包
                    val activeVoicePackageId = ShopConfigManager.getInstance().customVoicePackageId
                    // When the edited package is the one ShopConfigManager has active, a
                    // CheckoutCallPackageEvent with its id is posted on EventBus.
                    if (activeVoicePackageId != null && (activeVoicePackageId == callNoVoiceItem?.id)) {
                        EventBus.getDefault().post(
                            CheckoutCallPackageEvent(activeVoicePackageId)
                        )
                    }
                    UploadThreadPoolExecutor.getInstance().execute(runnable)
                }else{
                    dismissProgressDialog()
                    shortToast(result?.errorDescription?:"")
                }
            }
        })
        addAutoAbortRequest(mapiRequest)
    }

    override fun pageName(): String {
        return "upload_call_guide"
    }

    /**
     * Pending callbacks are removed first, so a delayed close from the save path cannot run
     * against a destroyed screen.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
        dismissProgressDialog()

    }

    /**
     * Every exit stops a running preview, resets its label and clears the shared temp voice
     * directory on the upload pool before the activity finishes.
     */
    override fun finish() {
        if (findViewById<TextView>(R.id.playBtn).text.toString() == "暂停") {
            VoiceManager.getInstance().stopForMedia()
            findViewById<TextView>(R.id.playBtn).text = "试听"
        }

        UploadThreadPoolExecutor.getInstance().execute(Runnable {
            FileUtils.deleteDirectory(QueueVoiceUtils.getVoiceTmpFileDirectory())
        })
        super.finish()

    }
}
