/*
 * Shows a progress dialog while the broadcast voice resources for a list of BroadcastInfo are
 * fetched, then reports the result to an OfflineResourceManger.DownloadListener. On show it first
 * downloads the offline TTS package when BroadcastDownloader says one is needed. The TTS success
 * handler then starts the MP3 download if that is needed too. If no TTS package is needed, only
 * the MP3 download starts. The downloadTTSOn* and downloadAllMp3On* methods update the progress
 * text views, and at the end call the listener and close the dialog.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import com.dianping.horai.base.manager.DownloadManager
import com.dianping.horai.base.manager.OfflineResourceManger
import com.dianping.horai.base.manager.VoiceManager
import com.dianping.horai.base.model.BroadcastInfo
import com.dianping.horai.base.sound.broadcastplayer.BroadcastDownloader
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.FileUtils
import com.dianping.horai.common.R
import com.dianping.horai.listener.DownloadAllMp3Listener
import com.dianping.horai.listener.DownloadOfflineDatFileListener
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder

import java.io.File

class BroadcastDownloadDialog : Dialog {

    private var broadcastInfos: List<BroadcastInfo>? = null

    constructor(context: Context?) : super(context)

    /**
     * Delegates to the one-argument constructor. The listener field's null initializer runs before
     * this body, so the listener assigned here is kept even though the field is declared below.
     */
    constructor(context: Context, broadcastInfos: List<BroadcastInfo>?, listener: OfflineResourceManger.DownloadListener?) : this(context) {
        this.broadcastInfos = broadcastInfos
        this.listener = listener
    }


    private var listener: OfflineResourceManger.DownloadListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_fragment_download)
        // Touches outside do not close the dialog, so it stays up until a success or error path
        // dismisses it.
        setCanceledOnTouchOutside(false)
    }

    fun downloadTTSPackage() {
        // Creates the media cache directory first, so the downloaded package has somewhere to be
        // written.
        val file = File(FileUtils.getFilePath(OfflineResourceManger.MEDIA_CACHE_PATH))
        if (!file.exists()) {
            file.mkdirs()
        }
        OfflineResourceManger.downloadOfflineDatFile(DownloadOfflineDatFileListener(this))
    }

    fun downloadTTSOnSuccess(l: Long) {
        // Logs the voice file's MD5 and starts TTS before checking for MP3s. If no MP3s are
        // needed, onSuccess(0) is sent 1500 ms later.
        Log.e("md5", FileUtils.getFileMD5(OfflineResourceManger.voiceFile.absolutePath))
        VoiceManager.getInstance().initTTS(app())
        if (BroadcastDownloader.needDownloadMp3(broadcastInfos)) {
            downloadAllMp3()
        } else {
            findViewById<TextView>(R.id.progressTxt).postDelayed(Runnable {
                listener?.onSuccess(0)
                dismiss()
            }, 1500)
        }
    }

    fun downloadTTSOnError(error: String?) {
        shortToast("语音包下载失败，请检查网络")
        listener?.onError(error)
        dismiss()
    }

    fun downloadTTSOnStart() {

    }

    fun downloadTTSOnProgress(progress: Float) {
        findViewById<TextView>(R.id.progressTxt).text = "正在下载TTS语音包..."
        findViewById<TextView>(R.id.progressTextView).text = "$progress%"
    }

    fun shortToast(text: String) {
        SnackbarBuilder(this, text, -1).show()
    }

    override fun show() {
        // super.show() runs first so the views exist before progress updates arrive. Any exception
        // from showing or from starting a download is printed instead of thrown.
        try {
            super.show()
            if (BroadcastDownloader.needDownloadTTSFile(broadcastInfos)) {//如果需要下载TTS则先下载语音包
                downloadTTSPackage()
            } else if (BroadcastDownloader.needDownloadMp3(broadcastInfos)) {
                downloadAllMp3()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun downloadAllMp3() {
        val file = File(FileUtils.getFilePath(OfflineResourceManger.MEDIA_CACHE_PATH))
        if (!file.exists()) {
            file.mkdirs()
        }
        DownloadManager.getInstance(app()).startDownload3(broadcastInfos, DownloadAllMp3Listener(this))
    }

    /**
     * Two overloads exist. This one writes the file count, e.g. 3/10, to progressTxt, and the
     * Float one writes the percentage to progressTextView. Both post to the view's queue before
     * touching it.
     */
    open fun downloadAllMp3OnProgress(curIndex: Int, total: Int) {
        findViewById<TextView>(R.id.progressTxt).post {
            findViewById<TextView>(R.id.progressTxt).text = "正在下载语音文件$curIndex/" + total
        }
    }

    open fun downloadAllMp3OnError(error: String?) {
        findViewById<TextView>(R.id.progressTxt).post {
            listener?.onError(error)
            dismiss()
        }
    }

    open fun downloadAllMp3OnProgress(progress: Float) {
        findViewById<TextView>(R.id.progressTxt).post {
            findViewById<TextView>(R.id.progressTextView).text = "$progress%"
        }
    }

    /**
     * Posts and then waits 1500 ms, so the last progress text stays visible before the listener
     * gets onSuccess(0) and the dialog closes.
     */
    open fun downloadAllMp3OnSuccess(l: Long) {
        findViewById<TextView>(R.id.progressTxt).post {
            findViewById<TextView>(R.id.progressTxt).postDelayed(Runnable {
                listener?.onSuccess(0)
                dismiss()
            }, 1500)
        }
    }

    /**
     * Exceptions from super.dismiss() are printed rather than thrown, so every success and error
     * path can call it.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
