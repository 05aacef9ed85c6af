/*
 * Lets the user choose between default and custom table-number voices, pick one of three built-in
 * voice packages, and upload, preview or clear a custom audio clip for each table flag and digit.
 * The starting state comes from Intent extras: a tableNoVoice JSON list, isDefault, id and
 * defaultVoicePackage. setTableNumDataList merges that JSON with the keys from getTableFlag into
 * datas, the list the adapter renders and every callback edits by row index. An upload runs
 * through the system picker, then onActivityResult, then an UploadTask on a thread pool whose
 * ProgressListener writes status back into datas. finish packs datas back into JSON and returns
 * it, along with the mode and package, as the activity result.
 */
package com.dianping.horai.activity

import com.dianping.horai.base.base.BaseHoraiActivity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import com.dianping.horai.adapter.CutomTableVoiceAdapter
import com.dianping.horai.common.R
import com.dianping.horai.constants.CommonConstants
import com.dianping.horai.dataservice.TableDataService
import com.dianping.horai.initapplication.HoraiInitApp
import com.dianping.horai.base.manager.VoiceManager
import com.dianping.horai.base.model.TableAudioInfo
import com.dianping.horai.model.TableVoiceInfo
import com.dianping.horai.base.sound.QueueVoiceUtils
import com.dianping.horai.base.sound.broadcastplayer.OnMediaPlayerStateListener
import com.dianping.horai.base.utils.FileUtil
import com.dianping.horai.base.utils.FileUtils
import com.dianping.horai.utils.myGson
import com.dianping.horai.fragment.shortToast
import com.dianping.horai.utils.upload.AudioFileUtils
import com.dianping.horai.base.utils.upload.ProgressListener
import com.dianping.horai.base.utils.upload.UploadTask
import com.dianping.horai.utils.upload.UploadThreadPoolExecutor
import com.dianping.horai.view.CommonDialog
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_upload_audio_table.*
import java.io.File
import java.util.regex.Pattern

class UploadAudioTableActivity : BaseHoraiActivity() {

    public override fun pageName(): String {
        return "upload_call_flag"
    }

    /**
     * Long extra that defaults to 0. QueueVoiceUtils uses it to build the voice directory and file
     * paths that belong to this id.
     */
    var id = 0L
    /**
     * Holds TableAudioInfo rows, cast back wherever they are read. The adapter shares this same
     * list, so an index here is a row position, and upload callbacks rely on that.
     */
    val datas: ArrayList<Any> = ArrayList()
    var voiceAdapter: CutomTableVoiceAdapter? = null
    /**
     * True means the default voices are used. finish sends it back as 0, and custom mode as 1.
     */
    private var isDefault = true
    private var tableNoVoice: String? = ""
    var uploadIndex: Int = 0 //点击上传的index，对应数据源datas的index
    /**
     * 0, -1 and -2 select the normal, yy and cy package. showVoiceModeView treats any other value
     * as normal.
     */
    private var defaultVoicePackage: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_audio_table)
        initActionBar("桌号相关语音")
        // The extras are read before the listeners are wired up, so the isDefault branch below
        // applies the caller's choice.
        tableNoVoice = intent.getStringExtra("tableNoVoice")
        isDefault = intent.getBooleanExtra("isDefault", true)
        id = intent.getLongExtra("id", 0)
        defaultVoicePackage = intent.getIntExtra("defaultVoicePackage", 0)
        // The custom list is built only while datas is empty. Switching back to custom later keeps
        // the rows and their upload state.
        customLayout.setOnClickListener {
            customRb.isChecked = true
            defaultRb.isChecked = false
            custoTableVoiceLayout.visibility = View.VISIBLE
            if (datas.isEmpty()) setTableNumDataList()
            isDefault = false
        }
        // These check listeners also fire when code sets isChecked, including the assignments made
        // inside the click handlers and the two listeners themselves.
        customRb.setOnCheckedChangeListener { _, isChecked ->
            customRb.isChecked = isChecked
            defaultRb.isChecked = !isChecked
            custoTableVoiceLayout.visibility = View.VISIBLE
            if (datas.isEmpty()) setTableNumDataList()
            isDefault = false
        }
        defaultLayout.setOnClickListener {
            defaultRb.isChecked = true
            customRb.isChecked = false
            custoTableVoiceLayout.visibility = View.GONE
            isDefault = true
        }
        defaultRb.setOnCheckedChangeListener { _, isChecked ->
            defaultRb.isChecked = isChecked
            customRb.isChecked = !isChecked
            custoTableVoiceLayout.visibility = View.GONE
            isDefault = true
        }
        // Applies the starting mode. In custom mode the row list is built right away, because no
        // click will trigger it.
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
        // On each of the three package views, a free-login session hands the click to
        // freeLoginClick and leaves the selection unchanged. Otherwise the click stores the
        // package code and refreshes the icons.
        normalVoiceView.setOnClickListener {
            if (HoraiInitApp.getInstance().isFreeLogin) {
                HoraiInitApp.getInstance().freeLoginClick(this)
            } else {
                defaultVoicePackage = 0
                showVoiceModeView()
            }
        }
        yyVoiceView.setOnClickListener {
            if (HoraiInitApp.getInstance().isFreeLogin) {
                HoraiInitApp.getInstance().freeLoginClick(this)
            } else {
                defaultVoicePackage = -1
                showVoiceModeView()
            }
        }
        cyVoiceView.setOnClickListener {
            if (HoraiInitApp.getInstance().isFreeLogin) {
                HoraiInitApp.getInstance().freeLoginClick(this)
            } else {
                defaultVoicePackage = -2
                showVoiceModeView()
            }
        }
        // Shows the icon for the package passed in by the caller.
        showVoiceModeView()
    }


    /**
     * Exactly one of the three icons stays visible. For example, -2 shows only cyModeIcon, and 5
     * falls to the else branch and shows normalModeIcon.
     */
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
     * Checked by the asynchronous playback and upload callbacks, so they skip UI updates once the
     * activity is finishing.
     */
    fun isActivityFinish(): Boolean {
        return isFinishing
    }

    /**
     * The rows come from the getTableFlag keys, not from the JSON. A JSON entry whose key is not
     * among those keys is dropped, and a key missing from the JSON keeps a row with no file.
     * Missing JSON, or JSON that parses to null or an empty list, falls back to fillWithDefault.
     */
    private fun setTableNumDataList() {
        if (!tableNoVoice.isNullOrEmpty()) {
            val dataList: List<TableVoiceInfo>? = myGson().fromJson(
                    tableNoVoice, object : TypeToken<List<TableVoiceInfo>>() {}.type) ?: null
            if (dataList != null && !dataList.isEmpty()) {
                datas.clear()
                val tabs = getTableFlag()
                tabs.forEach {
                    val dataInfo = TableAudioInfo()
                    dataInfo.key = it.value.key
                    // Custom-flag keys get a label prefix chosen by their content. For example,
                    // "3" becomes 数字"3", "甲" becomes 汉字"甲", and "A" becomes 字母"A". Other keys are
                    // just quoted.
                    if (it.value.customFlag == CommonConstants.FLAG_CUSTOM) {
                        // key[0] is safe here because getTableFlag only adds non-empty flags and
                        // single digits.
                        if (Character.isDigit(it.value.key[0])) {
                            dataInfo.tableName = "数字\"" + it.value.key + "\""
                        } else if (isChinese(it.value.key)) {
                            dataInfo.tableName = "汉字\"" + it.value.key + "\""

                        } else {
                            dataInfo.tableName = "字母\"" + it.value.key + "\""
                        }
                    } else {
                        dataInfo.tableName = "\"" + it.value.key + "\""
                    }
                    dataList.forEach {
                        // If the JSON holds the same key more than once, the last matching entry
                        // wins.
                        if (dataInfo.key == it.key) {
                            dataInfo.fileName = QueueVoiceUtils.getShowVoiceFileName(it.url)

                            dataInfo.fileUrl = it.url

                            //已有url的桌号语音即为已上传
                            dataInfo.uploadStatus = if (dataInfo.fileUrl.isNullOrEmpty()) {
                                0
                            } else {
                                2
                            }

                            //当前用户对应的文件路径和大小
                            dataInfo.fileTargetPath =
                                    QueueVoiceUtils.getVoiceFilePath(it.key, id)
                            val audioFilePath = QueueVoiceUtils.findVoiceFilePath(
                                    it.key,
                                    QueueVoiceUtils.getVoiceFileDirectory(id))
                            dataInfo.fileSize = FileUtil.getFileSizeStr(audioFilePath)

                            dataInfo.customFlag = it.customFlag
                        }
                    }
                    datas.add(dataInfo)
                }
            } else {
                fillWithDefault()
            }
        } else {
            fillWithDefault()
        }
        // The adapter and its listener are created only once. Later calls just notify it, because
        // it holds the same datas instance.
        if (voiceAdapter == null) {
            voiceAdapter = CutomTableVoiceAdapter(datas)
            voiceAdapter?.setOnItemClickListener(object : CutomTableVoiceAdapter.OnItemClickListener {
                override fun onUpload(data: Any, pos: Int) {
                    // Stored so onActivityResult knows which row the picked file belongs to.
                    // Request code 1 is the only code onActivityResult handles.
                    uploadIndex = pos
                    try {
                        val intent = Intent(Intent.ACTION_PICK)
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        startActivityForResult(intent, 1)
                    } catch (ex: Throwable) {
                        try {
                            val intent = Intent(Intent.ACTION_GET_CONTENT)
                            intent.setType("audio/*")
                            intent.addCategory(Intent.CATEGORY_OPENABLE)
                            startActivityForResult(intent, 1)
                        } catch (ex2: Throwable) {
                            val dialog = CommonDialog("", "当前设备不支持上传，您可以在手机端上传后，同步至本设备使用", this@UploadAudioTableActivity)
                            dialog.setConfirmButton("知道了", {
                                dialog.dismiss()
                            })
                        }
                    }
                }

                override fun onPlay(data: Any, pos: Int) {
                    // Playback is attempted only for rows that already have a fileUrl.
                    val df = data as TableAudioInfo
                    if (!df.fileUrl.isNullOrEmpty()) {
                        var voicePath = ""
                        //优先取本地tmp文件
                        val targetFilePath = QueueVoiceUtils.findVoiceFilePath(
                                df.key,
                                QueueVoiceUtils.getVoiceFileDirectory(id))
                        val tmpFilePath = QueueVoiceUtils.getVoiceTmpFilePath(df.fileUrl)
                        val targetFile = File(targetFilePath)
                        val tmpFile = File(tmpFilePath)
                        // A non-empty temp file derived from the URL takes priority over the file
                        // in the id's voice directory. If neither exists with content, voicePath
                        // stays empty and a toast is shown.
                        if (tmpFile.exists() && tmpFile.length() > 0) {
                            voicePath = tmpFilePath
                        } else if (targetFile.exists() && targetFile.length() > 0) {
                            voicePath = targetFilePath
                        }
                        if (!voicePath.isNullOrEmpty()) {
                            // The row's button label doubles as the play state. "暂停" means this
                            // row is playing, so a tap stops playback instead.
                            if (df.playBtn.toString() == "暂停") {
                                VoiceManager.getInstance().stopForMedia()
                                df.playBtn = "试听"
                                datas[pos] = data
                                voiceAdapter?.setData(datas)
                                voiceAdapter?.notifyDataSetChanged()
                            } else {
                                VoiceManager.getInstance().reset()
                                // Shared by the finish, error and complete callbacks. It turns the
                                // label back to "试听" unless the activity is finishing.
                                val resetBtn = {
                                    if (!isActivityFinish()) {
                                        df.playBtn = "试听"
                                        datas[pos] = data
                                        voiceAdapter?.setData(datas)
                                        voiceAdapter?.notifyDataSetChanged()
                                    }
                                }
                                VoiceManager.getInstance().playForMedia(voicePath, object : OnMediaPlayerStateListener {
                                    override fun onFinish() {
                                        resetBtn()
                                    }

                                    override fun onError() {
                                        resetBtn()
                                    }

                                    override fun isPlaying(isPlaying: Boolean) {
                                    }

                                    override fun onComplete() {
                                        resetBtn()
                                    }

                                })
                                // The label switches to "暂停" once playback is requested and stays
                                // that way until one of the callbacks runs resetBtn.
                                df.playBtn = "暂停"
                                datas[pos] = data
                                voiceAdapter?.setData(datas)
                                voiceAdapter?.notifyDataSetChanged()
                            }
                        } else {
                            shortToast(this@UploadAudioTableActivity, "文件异常")
                        }
                    }
                }

                override fun onDelete(data: Any, pos: Int) {
                    // Clears the file fields on this row in memory only. finish will then return
                    // an empty url for this key, and any playback is stopped.
                    if (!isActivityFinish()) {
                        val df = data as TableAudioInfo
                        df.uploadStatus = 0
                        df.fileName = ""
                        df.fileSize = ""
                        df.fileUrl = ""
                        df.fileTargetPath = ""
                        df.fileTmpPath = ""
                        if (!datas.isEmpty()) {
                            datas.set(pos, df)
                            voiceAdapter?.notifyDataSetChanged()
                            VoiceManager.getInstance().stopForMedia()
                        }
                    }
                }

                override fun onClick(data: Any) {

                }
            })
            voiceAdapter?.setHasStableIds(true)
            recyclerView.adapter = voiceAdapter
        }
        voiceAdapter?.notifyDataSetChanged()
    }

    /**
     * Table flags come first and the digits 0–9 are added after them. mutableMapOf keeps insertion
     * order, so that is the row order. A flag equal to a digit keeps its earlier position but is
     * overwritten with FLAG_CUSTOM.
     */
    private fun getTableFlag(): MutableMap<String, TableVoiceInfo> {
        val tableFlag = mutableMapOf<String, TableVoiceInfo>()
        //字符
        val mSortData = TableDataService.getInstance().getAvailableTableList()
        if (!mSortData.isNullOrEmpty()) {
            mSortData.forEach {
                // Empty flags are skipped, which keeps key[0] valid for the labelling code.
                if (it.flag.isNotEmpty()) {
                    tableFlag[it.flag] = TableVoiceInfo(it.flag, 0, "", it.customFlag)
                }
            }
        }
        //数字
        for (i in 0..9) {
            tableFlag[i.toString()] = TableVoiceInfo(i.toString(), 0, "", CommonConstants.FLAG_CUSTOM)
        }
        return tableFlag
    }

    /*
    * 填充默认字符或者数字
    * */
    private fun fillWithDefault() {
        // Builds the same labelled rows as setTableNumDataList, but with no file information, so
        // every row starts with the TableAudioInfo defaults.
        datas.clear()
        val tabs = getTableFlag()
        tabs.forEach {
            val dataInfo = TableAudioInfo()
            dataInfo.key = it.value.key
            if (it.value.customFlag == CommonConstants.FLAG_CUSTOM) {
                if (Character.isDigit(it.value.key[0])) {
                    dataInfo.tableName = "数字\"" + it.value.key + "\""
                } else if (isChinese(it.value.key)) {
                    dataInfo.tableName = "汉字\"" + it.value.key + "\""
                } else {
                    dataInfo.tableName = "字母\"" + it.value.key + "\""
                }
            } else {
                dataInfo.tableName = "\"" + it.value.key + "\""
            }
            datas.add(dataInfo)
        }
    }

    //判断字符串是不是汉字
    fun isChinese(str: String): Boolean {
        val regEx = "[\\u4e00-\\u9fa5]"
        val p = Pattern.compile(regEx)
        val m = p.matcher(str)
        var flg = false
        if (m.find()) {
            flg = true
        }
        return flg
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on a successful result for request code 1, the code used by both pickers in
        // onUpload.
        if (resultCode == RESULT_OK && requestCode == 1) {
            val uri: Uri? = data?.data
            val filePath = FileUtils.getPath(this, uri)

            if (filePath.isNullOrEmpty()) {
                shortToast(this, "无法获取文件路径，请更换文件重新上传")
            } else if (filePath.endsWith(".mp3", true) || filePath.endsWith(".ogg", true)) {
                if (!datas.isEmpty()) {
                    val dataInfo = datas[uploadIndex] as TableAudioInfo
                    // The task carries uploadIndex, so its callbacks receive the row as key. They
                    // keep writing to that row even if another upload is started later.
                    val uploadTask = UploadTask(dataInfo.key, uploadIndex, filePath, object : ProgressListener {
                        override fun onProgress(fileName: String?, key: Int, totalBytes: Long, remainingBytes: Long, done: Boolean) {
                            if (!isActivityFinish()) {

                                // Integer percentage of bytes sent. For example, total 2000 and
                                // remaining 500 gives 1500*100/2000, which is "75%".
                                val progress = ((totalBytes - remainingBytes) * 100 / totalBytes).toString() + "%"

                                Log.i("onProgress", "fileName$fileName progress$progress done$done")

                                if (!datas.isEmpty()) {
                                    val dataInfo = datas[key] as TableAudioInfo

                                    //展示用的fileName
                                    val showFileName = QueueVoiceUtils.getShowVoiceFileName(fileName)

                                    if (done) {
                                        // When done, the row gets the server URL from
                                        // AudioFileUtils and status 2. The temporary progress
                                        // fields are left as they were.
                                        val serverFileUrl = AudioFileUtils.getUploadedFilePath(fileName)
                                        Log.i("onProgress", "serverFileUrl$serverFileUrl fileName$fileName progress$progress done$done")
                                        //更新KEY对应的展示相关信息
                                        dataInfo.fileName = showFileName
                                        dataInfo.fileUrl = serverFileUrl//上传成功后的文件地址
                                        dataInfo.fileSize = FileUtil.FormetFileSize(totalBytes)
                                        dataInfo.uploadStatus = 2
                                        datas[key] = dataInfo
                                        voiceAdapter?.setData(datas)
                                        voiceAdapter?.notifyDataSetChanged()
                                    } else {
                                        //更新KEY对应的展示相关信息
                                        dataInfo.fileName = showFileName
                                        dataInfo.fileSize = FileUtil.FormetFileSize(totalBytes)
                                        dataInfo.progress = progress
                                        // Drops the trailing "%" so the bar gets the integer. For
                                        // example, "75%" gives 75.
                                        dataInfo.progressbar = progress.substring(0, progress.length - 1).toInt()
                                        dataInfo.uploadStatus = 1
                                        datas[key] = dataInfo
                                        voiceAdapter?.setData(datas)
                                        voiceAdapter?.notifyDataSetChanged()
                                    }
                                }
                            }
                        }

                        // On failure the row returns to the no-file state with status 0, so it can
                        // be uploaded again.
                        override fun onFail(key: Int, msg: String?) {
                            if (!isActivityFinish()) {
                                shortToast(this@UploadAudioTableActivity, msg!!)
                                if (!datas.isEmpty()) {
                                    val dataInfo = datas[key] as TableAudioInfo
                                    dataInfo.fileName = ""
                                    dataInfo.fileUrl = ""
                                    dataInfo.fileSize = ""
                                    dataInfo.uploadStatus = 0
                                    datas[key] = dataInfo
                                    voiceAdapter?.setData(datas)
                                    voiceAdapter?.notifyDataSetChanged()
                                }
                            }
                        }
                    })
                    // The upload runs on the shared pool, and this method returns without waiting
                    // for it.
                    UploadThreadPoolExecutor.getInstance().execute(uploadTask)
                }
            } else {
                shortToast(this, "请上传1M以内的mp3、ogg格式的语音文件")
            }
        }
    }

    /**
     * Every call to finish returns RESULT_OK with the current state. tableNoVoice is added only if
     * datas has rows, which means the custom list was built at least once.
     */
    override fun finish() {
        val returnIntent = Intent()
        if (!datas.isEmpty()) {
            val voices = ArrayList<TableVoiceInfo>()
            datas.forEach {
                val data = (it as TableAudioInfo)
                val key = data.key
                // A null fileUrl is sent as an empty string, so every row in the returned JSON has
                // a url.
                val url = if (data.fileUrl == null) "" else data.fileUrl
                voices.add(TableVoiceInfo(key, 0, url, data.customFlag))
            }
            val json = myGson().toJson(voices)
            returnIntent.putExtra("tableNoVoice", json)
        }
        // isDefault is encoded as 0 for default and 1 for custom, not as a boolean.
        returnIntent.putExtra("isDefault", if (isDefault) 0 else 1)
        returnIntent.putExtra("defaultVoicePackage", defaultVoicePackage)
        setResult(RESULT_OK, returnIntent)
        super.finish()
    }
}
