/*
 * Lets the user pick default or custom table-number voices for one voice package and, for custom,
 * attach an uploaded audio file to each table key. initData parses the package from the
 * "customAudioPkg" argument into callNoVoiceItem and snapshots it. setTableNumDataList turns its
 * tableNoVoice JSON into the datas rows shown by the adapter. Row actions play, clear or pick a
 * file; onActivityResult starts an UploadTask whose callbacks update the same row by index and
 * write the list back into the arguments through saveTempTable. save returns the edited package
 * and cancel returns the snapshot, both as a Bundle under the same key.
 */
package com.dianping.horai.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.dianping.horai.adapter.CustomTableVoiceAdapter
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.VoiceManager
import com.dianping.horai.base.model.CustomVoiceInfo
import com.dianping.horai.base.model.TableAudioInfo
import com.dianping.horai.base.model.TableVoiceInfo
import com.dianping.horai.base.sound.QueueVoiceUtils
import com.dianping.horai.base.sound.broadcastplayer.OnMediaPlayerStateListener
import com.dianping.horai.base.utils.FileUtil
import com.dianping.horai.base.utils.FileUtils
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.utils.upload.AudioFileUtils
import com.dianping.horai.base.utils.upload.ProgressListener
import com.dianping.horai.base.utils.upload.UploadTask
import com.dianping.horai.base.utils.upload.UploadThreadPoolExecutor
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.common.R
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_upload_audio_table.*

import java.io.File
import java.util.regex.Pattern

class UploadAudioTableFragment : HoraiBaseSettingFragment() {
    /**
     * Request code that onActivityResult checks so only results from this fragment's file picker
     * are handled.
     */
    private val PICK_FILE_REQUEST = 1025
    private var voiceAdapter: CustomTableVoiceAdapter? = null
    /**
     * Rows shown by the adapter, one per key of getTableFlag in that map's order; a position in
     * this list is also the upload task id, so the order must not change while an upload runs.
     */
    private val datas = ArrayList<TableAudioInfo>()
    /**
     * Package being edited; onUpload, saveTempTable and save write into it. It stays null when the
     * argument is missing, because Gson returns null for null input.
     */
    internal var callNoVoiceItem: CustomVoiceInfo? = null
    /**
     * Snapshot that cancel serializes; it is only assigned once per fragment instance.
     */
    private var originCallNoVoiceItem: CustomVoiceInfo? = null
    /**
     * Row picked in the last onUpload, read by onActivityResult when the picker returns; a second
     * pick before that overwrites it.
     */
    private var uploadIndex = 0
    /**
     * True while default table voices are chosen; saveTempTable and save write it back as
     * tableNoVoiceStatus 0, and false as 1.
     */
    private var isDefault = true
    /**
     * Only drives which mode icon showVoiceModeView shows: -1, -2, or anything else for the normal
     * icon.
     */
    private var defaultVoicePackage = 0

    /**
     * Both buttons end the fragment through finish with a result bundle; save sends the edited
     * package, cancel the snapshot.
     */
    override fun initActionBar() {
        addOperatorActionBar("桌号相关语音", View.OnClickListener {
            save()
        }, View.OnClickListener {
            cancel()
        })
    }

    override fun layout(): Int {
        return R.layout.activity_upload_audio_table
    }


    /**
     * When callNoVoiceItem is null, isDefault becomes false because null == 0 is false, so the
     * custom list opens. A status of 1 also gives false.
     */
    override fun initData() {
        arguments?.apply {
            val customAudioPkg = arguments?.getString("customAudioPkg")
            callNoVoiceItem = myGson().fromJson(customAudioPkg, CustomVoiceInfo::class.java)
            // keep an untouched copy so that cancel() can restore it
            if (originCallNoVoiceItem == null && callNoVoiceItem != null) {
                // Copies field by field so later edits to callNoVoiceItem do not reach the
                // snapshot; fields not listed keep CustomVoiceInfo's defaults.
                var info = CustomVoiceInfo().also {
                    it.id = callNoVoiceItem?.id
                    it.callNoInstruct = callNoVoiceItem?.callNoInstruct
                    it.voicePacketId = callNoVoiceItem?.voicePacketId
                    it.name = callNoVoiceItem?.name
                    it.status = callNoVoiceItem?.status ?: 0
                    it.tableNoVoice = callNoVoiceItem?.tableNoVoice
                    it.downloadComplete = callNoVoiceItem?.downloadComplete ?: 0
                    it.tableNoVoiceStatus = callNoVoiceItem?.tableNoVoiceStatus ?: 0
                    it.downloadState = callNoVoiceItem?.downloadState ?: 0
                }
                originCallNoVoiceItem = info
            }

            isDefault = callNoVoiceItem?.tableNoVoiceStatus == 0
        }
    }

    /**
     * Wires the default/custom switch and the three mode views, then applies the state that
     * initData derived.
     */
    override fun initView() {
        // Tapping the row area checks the custom button, shows the list and rebuilds datas from
        // callNoVoiceItem.
        customLayout.setOnClickListener {
            customRb.isChecked = true
            defaultRb.isChecked = false
            custoTableVoiceLayout.visibility = View.VISIBLE
            setTableNumDataList()
            isDefault = false
        }
        // Runs on every change of customRb; it clears isDefault whatever isChecked is. Setting
        // defaultRb here can fire defaultRb's listener in turn.
        customRb.setOnCheckedChangeListener { buttonView, isChecked ->
            customRb.isChecked = isChecked
            defaultRb.isChecked = !isChecked
            custoTableVoiceLayout.visibility = View.VISIBLE
            setTableNumDataList()
            isDefault = false
        }
        defaultLayout.setOnClickListener {
            defaultRb.isChecked = true
            customRb.isChecked = false
            custoTableVoiceLayout.visibility = View.GONE
            isDefault = true
        }
        defaultRb.setOnCheckedChangeListener { buttonView, isChecked ->
            defaultRb.isChecked = isChecked
            customRb.isChecked = !isChecked
            custoTableVoiceLayout.visibility = View.GONE
            isDefault = true
        }


        // The listeners above are already attached, so changing a checked state here can also run
        // them.
        if (isDefault) {
            defaultRb.isChecked = true
            customRb.isChecked = false
            custoTableVoiceLayout.visibility = View.GONE
        } else {
            defaultRb.isChecked = false
            customRb.isChecked = true
            custoTableVoiceLayout.visibility = View.VISIBLE
            setTableNumDataList()
        }


        // Ignored when checkFreeLogin returns true; otherwise only the icon selection changes and
        // nothing is written to the package.
        normalVoiceView.setOnClickListener {
            var isFreeLogin = HoraiAccountManager.getInstance().checkFreeLogin(activity)
            if (isFreeLogin)
                return@setOnClickListener
            defaultVoicePackage = 0
            showVoiceModeView()
        }

        yyVoiceView.setOnClickListener {
            var isFreeLogin = HoraiAccountManager.getInstance().checkFreeLogin(activity)
            if (isFreeLogin)
                return@setOnClickListener
            defaultVoicePackage = -1
            showVoiceModeView()
        }

        cyVoiceView.setOnClickListener {
            var isFreeLogin = HoraiAccountManager.getInstance().checkFreeLogin(activity)
            if (isFreeLogin)
                return@setOnClickListener
            defaultVoicePackage = -2
            showVoiceModeView()
        }

        // With defaultVoicePackage still 0, this shows the normal icon first.
        showVoiceModeView()

    }

    private fun showVoiceModeView() {
        if (defaultVoicePackage == -1) {
            normalModeIcon.visibility = View.GONE
            yyModeIcon.visibility = View.VISIBLE
            cyModeIcon.visibility = View.GONE
        } else if (defaultVoicePackage == -2) {
            normalModeIcon.visibility = View.GONE
            yyModeIcon.visibility = View.GONE
            cyModeIcon.visibility = View.VISIBLE
        } else {
            normalModeIcon.visibility = View.VISIBLE
            yyModeIcon.visibility = View.GONE
            cyModeIcon.visibility = View.GONE
        }
    }


    /**
     * Rebuilds datas from callNoVoiceItem.tableNoVoice. A null or blank value, or a JSON list with
     * no entries, falls back to rows without files. The adapter is created only on the first call
     * or when recyclerView has lost its adapter.
     */
    private fun setTableNumDataList() {
        if (!TextUtils.isEmpty(callNoVoiceItem?.tableNoVoice)) {
            var tableNoVoice =
                myGson().fromJson<List<TableVoiceInfo>>(
                    callNoVoiceItem?.tableNoVoice ?: null,
                    object : TypeToken<List<TableVoiceInfo>>() {}.type
                )
            if (tableNoVoice == null || tableNoVoice.isEmpty()) {
                fillWithDefault()
            } else {
                datas.clear()
                // Rows follow getTableFlag, not the saved list, so saved entries whose key is not
                // in that map are dropped.
                for ((_, value) in getTableFlag().entries) {
                    val info = TableAudioInfo()
                    info.key = value.key
                    if (value.customFlag == CommonConstants.FLAG_CUSTOM) {
                        // Labels only keys with FLAG_CUSTOM. For example "5" gets the digit
                        // prefix, "甲" the Chinese-character prefix and "A" the letter prefix;
                        // other keys are just quoted.
                        if (Character.isDigit(value.key[0])) {
                            info.tableName = "数字" + "\"" + value.key + "\""

                        } else if (isChinese(value.key)) {
                            info.tableName = "汉字" + "\"" + value.key + "\""
                        } else {
                            info.tableName = "字母" + "\"" + value.key + "\""
                        }
                    } else {
                        info.tableName = "\"" + value.key + "\""
                    }
                    // The loop does not break, so if two saved entries share a key, the last one
                    // wins; rows with no match keep TableAudioInfo's defaults.
                    for (item in tableNoVoice) {
                        if (info.key == item.key) {
                            info.fileName = QueueVoiceUtils.getShowVoiceFileName(item.url)
                            info.fileUrl = item.url
                            // 0 for no file, 2 for an uploaded file; onProgress uses 1 while an
                            // upload is running.
                            info.uploadStatus = if (TextUtils.isEmpty(item.url)) 0 else 2
                            // The target path and size come from the package's voice directory,
                            // using packet id 0 when the package or id is null.
                            info.fileTargetPath =
                                QueueVoiceUtils.getVoiceFilePath(item.key, callNoVoiceItem?.voicePacketId ?: 0L)
                            info.fileSize =
                                FileUtil.getFileSizeStr(
                                    QueueVoiceUtils.findVoiceFilePath(
                                        item.key,
                                        QueueVoiceUtils.getVoiceFileDirectory(callNoVoiceItem?.voicePacketId ?: 0L)
                                    )
                                )
                            info.customFlag = item.customFlag
                        }
                    }
                    datas.add(info)
                }
            }
        } else {
            fillWithDefault()
        }

        if (voiceAdapter == null || recyclerView.adapter == null) {
            voiceAdapter = CustomTableVoiceAdapter(datas)
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            voiceAdapter?.setOnItemClickListener(object : CustomTableVoiceAdapter.OnItemClickListener {
                override fun onClick(data: TableAudioInfo) {

                }

                // Plays only rows with a fileUrl and toggles the row between the play and stop
                // labels.
                override fun onPlay(data: TableAudioInfo, pos: Int) {
                    if (!TextUtils.isEmpty(data?.fileUrl)) {
                        var audioFilePath: String? = QueueVoiceUtils.findVoiceFilePath(
                            data.key,
                            QueueVoiceUtils.getVoiceFileDirectory(callNoVoiceItem?.voicePacketId ?: 0L)
                        )

                        //检查临时文件夹的mp3
                        var audioFilePathTemp = QueueVoiceUtils.getVoiceTmpFilePath(data.fileUrl)
                        // Prefers a non-empty temp file for the URL, then a non-empty file in the
                        // voice directory; if both are missing or empty, it shows an error and
                        // does not play.
                        val targetFile = File(audioFilePath)
                        var tempFile = File(audioFilePathTemp)
                        audioFilePath = if (tempFile.exists() && tempFile.length() > 0) audioFilePathTemp else {
                            if (targetFile.exists() && targetFile.length() > 0) audioFilePath else null
                        }

                        if (audioFilePath.isNullOrEmpty()) {
                            shortToast("文件异常")
                            return
                        }


                        // The row's own label decides the action: the pause label stops playback,
                        // any other label starts it.
                        if (data?.playBtn.toString() == "暂停") {
                            VoiceManager.getInstance().stopForMedia()
                            data?.playBtn = "试听"
                            datas[pos] = data
                            voiceAdapter?.setData(datas)
                            voiceAdapter?.notifyDataSetChanged()
                        } else {
                            // Resets the shared player before starting, so another row's playback
                            // stops, although that row keeps its pause label.
                            VoiceManager.getInstance().reset()
                            // Called from player callbacks that can arrive after the fragment is
                            // detached; the isFragmentAdded check skips the UI update in that
                            // case.
                            var resetBtn = fun() {
                                if (!isFragmentAdded()) return
                                data?.playBtn = "试听"
                                datas[pos] = data
                                voiceAdapter?.setData(datas)
                                voiceAdapter?.notifyDataSetChanged()
                            }
                            VoiceManager.getInstance().playForMedia(
                                audioFilePath,
                                object : OnMediaPlayerStateListener {
                                    override fun isPlaying(isPlaying: Boolean) {
                                    }

                                    override fun onComplete() {
                                        resetBtn()
                                    }

                                    override fun onError() {
                                        resetBtn()
                                    }

                                    override fun onFinish() {
                                        resetBtn()
                                    }
                                })
                            // Set right after playForMedia is called, so a quick onError can run
                            // resetBtn before this line and leave the label on pause.
                            data?.playBtn = "暂停"
                            datas[pos] = data
                            voiceAdapter?.setData(datas)
                            voiceAdapter?.notifyDataSetChanged()
                        }
                    }
                }

                // Clears the row's file fields and sets status 0, stops any playback, then
                // persists the list through saveTempTable. The local file is not touched.
                override fun onDelete(data: TableAudioInfo, pos: Int) {
                    if (!isFragmentAdded()) return
                    data?.uploadStatus = 0
                    data?.fileName = ""
                    data?.fileSize = ""
                    data?.fileUrl = ""
                    data?.fileTargetPath = ""
                    data?.fileTmpPath = ""
                    if (datas.isNotEmpty()) {
                        datas[pos] = data
                        voiceAdapter?.notifyDataSetChanged()
                        VoiceManager.getInstance().stopForMedia()
                        saveTempTable()
                    }
                }

                // Writes the current package and mode into the arguments that initData reads, and
                // remembers pos for onActivityResult.
                override fun onUpload(data: TableAudioInfo, pos: Int) {
                    if (callNoVoiceItem != null) {
                        callNoVoiceItem?.tableNoVoiceStatus = if (isDefault) 0 else 1
                    }
                    arguments?.putString("customAudioPkg", myGson().toJson(callNoVoiceItem))
                    uploadIndex = pos
                    // Tries ACTION_PICK first, then ACTION_GET_CONTENT for audio, and only then
                    // builds the unsupported-device dialog.
                    try {
                        val intent = Intent(Intent.ACTION_PICK)
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        startActivityForResult(intent, PICK_FILE_REQUEST)
                    } catch (e: Throwable) {
                        try {
                            val intent = Intent(Intent.ACTION_GET_CONTENT)
                            intent.setType("audio/*")
                            intent.addCategory(Intent.CATEGORY_OPENABLE)
                            startActivityForResult(intent, PICK_FILE_REQUEST)
                        } catch (e: Throwable) {
                            val commonDialog = CommonDialog("", "当前设备不支持上传，您可以在手机端上传后，同步至本设备使用", activity!!)
                            commonDialog.setConfirmButton("知道了") {
                                commonDialog.dismiss()
                            }
                        }
                    }
                }
            })
            // RecyclerView rejects setHasStableIds once the adapter has observers, so it must come
            // before the adapter is attached.
            voiceAdapter?.setHasStableIds(true)
            recyclerView.adapter = voiceAdapter
        }
        // Also refreshes the view when the adapter already existed and only datas was rebuilt.
        voiceAdapter?.notifyDataSetChanged()
    }


    /**
     * Builds the ordered key set for the rows: table flags from the available tables with
     * customFlag 1 come first, followed by the fixed keys below.
     */
    private fun getTableFlag(): Map<String, TableVoiceInfo> {
        val hashMap = LinkedHashMap<String, TableVoiceInfo>()
        val availableTableList = TableDataService.getInstance().availableTableList
        if (availableTableList.isNotEmpty()) {
            for (tableTypeInfo in availableTableList) {
                if (tableTypeInfo.customFlag == 1) {
                    hashMap[tableTypeInfo.flag] = TableVoiceInfo(tableTypeInfo.flag, 0, "", tableTypeInfo.customFlag)
                }
            }
        }
        // A fixed key that equals a table flag replaces that entry's value with FLAG_CUSTOM.
        // LinkedHashMap keeps the first position, so "A" from a table stays in the table part.
        val keyStr = arrayOf(
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "K",
            "V",
            "甲",
            "乙",
            "丙",
            "丁",
            "戊",
            "己",
            "庚",
            "辛",
            "0",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9"
        )
        for (str in keyStr) {
            hashMap[str] = TableVoiceInfo(str, 0, "", CommonConstants.FLAG_CUSTOM)
        }
        return hashMap
    }


    /**
     * Builds the same labeled rows as setTableNumDataList, without any file data, so every row
     * starts with status 0.
     */
    private fun fillWithDefault() {
        datas.clear()
        for ((_, value) in getTableFlag().entries) {
            val info = TableAudioInfo()
            info.key = value.key
            if (value.customFlag == CommonConstants.FLAG_CUSTOM) {
                if (Character.isDigit(value.key[0])) {
                    info.tableName = "数字" + "\"" + value.key + "\""
                } else if (isChinese(value.key)) {
                    info.tableName = "汉字" + "\"" + value.key + "\""
                } else {
                    info.tableName = "字母" + "\"" + value.key + "\""
                }
            } else {
                info.tableName = "\"" + value.key + "\""
            }
            datas.add(info)
        }

    }

    /**
     * Checks for any CJK character in the range, not the whole string, so "A甲" counts as Chinese.
     */
    private fun isChinese(str: String): Boolean {
        val pat = Pattern.compile("[\\u4e00-\\u9fa5]")
        val mat = pat.matcher(str)
        return mat.find()
    }

    /**
     * Handles only a successful pick of this request code; the chosen file goes to the row stored
     * in uploadIndex.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == this.PICK_FILE_REQUEST) {
            val uri = data?.data
            // A null or empty path shows a toast and uploads nothing.
            val filePath = FileUtils.getPath(activity, uri)
            if (TextUtils.isEmpty(filePath)) {
                shortToast("无法获取文件路径，请更换文件重新上传")
            } else {
                // Accepts only names ending in .mp3, .ogg or .wav, case-insensitive, so
                // "VOICE.MP3" passes. No size check happens here.
                if (filePath!!.endsWith(".mp3", true) || filePath!!.endsWith(".ogg", true) || filePath!!.endsWith(".wav", true)) {
                    if (datas.isNotEmpty()) {
                        var tableNoVoiceItem = datas[uploadIndex]
                        // uploadIndex is the task id, and the callbacks use it to find the row in
                        // datas.
                        var uploadTask = UploadTask(
                            tableNoVoiceItem?.key,
                            uploadIndex,
                            filePath,
                            object : ProgressListener {
                                // Resets the row to no file (status 0) and shows the failure
                                // message.
                                override fun onFail(taskId: Int, message: String?) {
                                    if (!isFragmentAdded()) return
                                    shortToast(message!!)
                                    if (datas.isNotEmpty()) {
                                        val info = datas.get(taskId)
                                        info?.fileName = ""
                                        info?.fileUrl = ""
                                        info?.fileSize = ""
                                        info?.uploadStatus = 0
                                        datas[taskId] = info
                                        voiceAdapter?.setData(datas)
                                        voiceAdapter?.notifyDataSetChanged()
                                    }
                                }

                                override fun onProgress(
                                    fileName: String?,
                                    taskId: Int,
                                    totalBytes: Long,
                                    remainingBytes: Long,
                                    done: Boolean
                                ) {
                                    if (!isFragmentAdded()) return
                                    // Uses whole-number division; for 2048 total bytes with 512
                                    // remaining, (1536 * 100) / 2048 = 75, shown as "75%".
                                    var computeRate = (totalBytes.minus(remainingBytes)) * 100 / totalBytes
                                    var progress = "${computeRate}%"
                                    Log.i("onProgress", "fileName" + fileName + " progress" + progress + " done" + done)
                                    if (datas.isNotEmpty()) {
                                        var info = datas.get(taskId)
                                        var showVoiceFileName = QueueVoiceUtils.getShowVoiceFileName(fileName)
                                        // On completion, the server URL from AudioFileUtils is
                                        // stored and the row gets status 2; before that it has
                                        // status 1 with the progress text and bar.
                                        if (done) {
                                            val serverFileUrl: String = AudioFileUtils.getUploadedFilePath(fileName)
                                            Log.i(
                                                "onProgress",
                                                "serverFileUrl" + serverFileUrl + " fileName" + fileName + " progress" + progress + " done" + done
                                            )
                                            info?.apply {
                                                this.fileName = showVoiceFileName
                                                this.fileUrl = serverFileUrl
                                                this.fileSize = FileUtil.FormetFileSize(totalBytes)
                                                this.uploadStatus = 2
                                                datas[taskId] = this
                                                voiceAdapter?.setData(datas)
                                                voiceAdapter?.notifyDataSetChanged()
                                            }
                                        } else {
                                            info?.apply {
                                                this.fileName = showVoiceFileName
                                                fileSize = FileUtil.FormetFileSize(totalBytes)
                                                this.progress = progress
                                                this.progressbar = computeRate.toInt()
                                                uploadStatus = 1
                                                datas[taskId] = this
                                                voiceAdapter?.setData(datas)
                                                voiceAdapter?.notifyDataSetChanged()
                                            }
                                        }
                                        // Persists after every progress step, so the arguments
                                        // always hold the latest URLs if the fragment is rebuilt.
                                        saveTempTable()
                                    }
                                }
                            })
                        // The upload runs on the shared executor, and its callbacks index into
                        // datas.
                        UploadThreadPoolExecutor.getInstance().execute(uploadTask);
                    }
                } else {
                    shortToast("请上传1M以内的mp3、ogg格式的语音文件")
                }
            }
        }
    }

    /**
     * Serializes every row as key, 0, fileUrl (empty when null) and customFlag into tableNoVoice,
     * then stores the package in this fragment's arguments. Unlike save, it creates the package if
     * it is missing.
     */
    fun saveTempTable() {
        arguments?.apply {
            if (datas.isNotEmpty()) {
                var tableVoiceInfoList = ArrayList<TableVoiceInfo>()
                for (item in datas) {
                    tableVoiceInfoList?.add(
                        TableVoiceInfo(
                            item.key,
                            0,
                            item.fileUrl ?: "",
                            item.customFlag
                        )
                    )
                }
                var tablesStr = myGson().toJson(tableVoiceInfoList)
                if (callNoVoiceItem == null) {
                    callNoVoiceItem = CustomVoiceInfo()
                }
                callNoVoiceItem?.tableNoVoice = tablesStr
            }
            // Runs even when datas is empty, so the mode is saved with the last tableNoVoice kept.
            callNoVoiceItem?.tableNoVoiceStatus = if (isDefault) 0 else 1
            putString("customAudioPkg", myGson().toJson(callNoVoiceItem))
        }

    }

    /**
     * Builds the same list as saveTempTable, but puts the package into a new Bundle for finish.
     * When callNoVoiceItem is null, it sends the JSON of null.
     */
    fun save() {
        if (datas.isNotEmpty()) {
            var tableVoiceInfoList = ArrayList<TableVoiceInfo>()
            for (item in datas) {
                tableVoiceInfoList?.add(
                    TableVoiceInfo(
                        item.key,
                        0,
                        item.fileUrl ?: "",
                        item.customFlag
                    )
                )
            }
            var tablesStr = myGson().toJson(tableVoiceInfoList)
            callNoVoiceItem?.tableNoVoice = tablesStr
        }
        callNoVoiceItem?.tableNoVoiceStatus = if (isDefault) 0 else 1
        var bundle = Bundle()
        bundle.putString("customAudioPkg", myGson().toJson(callNoVoiceItem))
        finish(bundle)
    }

    /**
     * Discards all edits and returns the snapshot taken in initData under the same key.
     */
    fun cancel() {
        var bundle = Bundle()
        bundle.putString("customAudioPkg", myGson().toJson(originCallNoVoiceItem))
        finish(bundle)
    }
}
