/*
 * A singleton that handles offline speech resources. It prompts the user to download broadcast
 * audio, checks and downloads the offline TTS .dat file into voiceFile, and builds local paths
 * under the media cache directory. downloadOfflineDatFile starts a transfer through
 * DownloadManager, raises isDownloadVoiceDatFile while it runs, records the id in datId and
 * downloadIdList, and relays progress to the caller's listener on the main thread. release clears
 * the flag and stops every recorded id. The init block creates the media cache directory when the
 * object is first initialized.
 */
package com.dianping.horai.manager

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.Window

import com.dianping.horai.manager.config.ShopConfigManager
import com.dianping.horai.model.BroadcastInfo
import com.dianping.horai.sound.broadcastplayer.BroadcastDownloader
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.utils.app
import com.dianping.horai.utils.getNetwork
import com.dianping.horai.base.utils.FileUtil
import com.dianping.horai.base.utils.FileUtils
import com.dianping.horai.view.BroadcastDownloadDialog
import com.dianping.horai.view.CommonDialog

import java.io.File

/**
 * @description: 单例 管理器
 */
object OfflineResourceManger {

    //下载离线dat文件的id
    var datId: Long = 0L

    //是否正在下载, true: 正在下载
    var isDownloadVoiceDatFile: Boolean = false

    //离线资源文件的本地路径
    val voiceFile = File(FileUtils.getFilePath("tts_resource") + "/bd_etts_text.dat")

    //文件存储路径
    var MEDIA_CACHE_PATH = "/mediacache/"
        private set

    /**
     * Ids of started downloads, which release uses to stop them; this object only adds to the set,
     * and a repeated id is kept once.
     */
    var downloadIdList = HashSet<Long>()

    init {
        // mkdirs also creates any missing parent directories, so later paths from
        // generateLocalFilePath point into a directory that exists.
        var dir = File(FileUtils.getFilePath(MEDIA_CACHE_PATH))
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    /**
     * desc:提示下载声音文件弹框
     * 这里传递lis的作用是传递 监听事件，因为包含TTS的声音文件下载时，点击取消，那么需要播放，等语音文本下载完成的时候，直接播放
     */
    fun showVoiceDialog(context: Activity, broadcasts: List<BroadcastInfo>, downloadClick: ((View) -> Unit)?, cancelClick: ((View) -> Unit)?, lis: com.dianping.horai.base.manager.OfflineResourceManger.DownloadListener?): CommonDialog? {
        // Any exception while building or showing the prompt is printed and the method returns
        // null instead of a dialog.
        return try {
            val dialog = CommonDialog(context)
            dialog.setTitle("未下载语音广播")
            // When both TTS text and MP3 files are missing, the message includes the size hint.
            // When only one kind is missing, it uses the shorter message. When neither is missing,
            // no content is set.
            if (BroadcastDownloader.needDownloadTTSFile(broadcasts) && BroadcastDownloader.needDownloadMp3(broadcasts)) {
                dialog.setContent("您还未下载语音包，请下载后播放，约 7M")
            } else if (BroadcastDownloader.needDownloadTTSFile(broadcasts)) {
                dialog.setContent("您还未下载语音广播，请下载后播放")
            } else if (BroadcastDownloader.needDownloadMp3(broadcasts)) {
                dialog.setContent("您还未下载语音广播，请下载后播放")
            }
            dialog.setCancelButton("取消") {
                cancelClick?.invoke(it)
                dialog.dismiss()
            }
            // Confirm opens BroadcastDownloadDialog with the caller's listener. The prompt is
            // dismissed only if that dialog shows without throwing; otherwise the prompt stays
            // open.
            dialog.setConfirmButton("立即下载") {
                downloadClick?.invoke(it)
                LogClick(this, "broadcast_list_page", "download_click")
                val downloadDialog = BroadcastDownloadDialog(context, broadcasts, lis)
                // Requested before show(), because Android requires window features to be
                // requested before the dialog's content is set up.
                downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE) //去除标题
                try {
                    downloadDialog.show()
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            dialog.show()
            dialog
        } catch (e: Exception) {
            e.printStackTrace()
            var dialog: CommonDialog?
            try {

                dialog = null
            } catch (ex: Exception) {
                ex.printStackTrace()
                dialog = null
            }

            dialog
        }
    }

    /**
     * desc: 是否存在 离线语音文件: *.dat 文件, 但是这个文件不一定是正确的
     */
    fun isVoiceFileExit(): Boolean {
        return voiceFile.exists()
    }

    /**
     * desc:  已经存在的离线TTS的 *.dat 文件是否完整（md5 校验）
     */
    fun isTTSDatFileComplete(): Boolean {
        var isVoiceCompleted = false
        if (isVoiceFileExit()) { //先判断文件是否存在, 如果存在再找 md5对比
            val fileMD5 = FileUtils.getFileMD5(voiceFile.absolutePath)
            // A file that exists but whose digest differs from this fixed value counts as
            // incomplete, so downloadOfflineDatFile will fetch it again.
            isVoiceCompleted = fileMD5 == "be1f93f92821faf6129ecd95b0ffc22c"
        }

        return isVoiceCompleted
    }


    /**
     * 获取离线资源文件包: bd_etts_text.dat
     */
    fun downloadOfflineDatFile(progressListener: DownloadListener) {
        // A getNetwork result of -1 is reported to the listener as an error, and no download
        // starts.
        if (-1 == getNetwork()) {
            progressListener.onError("网络异常")
            return
        }
        val createTmpDir = FileUtil.createTmpDir(app())
        // This return and the one below exit without calling any listener method, so the caller
        // gets no callback when the temp directory is missing or the file is already complete.
        if (TextUtils.isEmpty(createTmpDir)) {
            return
        }

        //如果已经是完整的了，就不再下载
        if (isTTSDatFileComplete()) {
            return
        }

        // The flag is raised before the transfer starts and cleared inside onSuccess or onError
        // before the result is posted, so it is already false when the listener runs.
        isDownloadVoiceDatFile = true
        progressListener.onStart()
        datId = DownloadManager.getInstance(app()).startDownload2(ShopConfigManager.getInstance().voiceFileUrl, voiceFile, object : DownloadManager.DownloadListener {
            override fun onProgress(progress: Float) {
                // Every callback is posted to the main looper, so the caller's listener can touch
                // views.
                android.os.Handler(Looper.getMainLooper()).post {
                    progressListener.onProgress(progress)
                }
            }

            override fun onSuccess(id: Long) {
                isDownloadVoiceDatFile = false
                Handler(Looper.getMainLooper()).post {
                    progressListener.onSuccess(id)
                }
            }

            override fun onError(error: String?) {
                isDownloadVoiceDatFile = false
                Handler(Looper.getMainLooper()).post {
                    progressListener.onError(error)
                }
            }
        })
        // The id is recorded after startDownload2 returns, so a later release() can stop this
        // transfer.
        downloadIdList.add(datId)
    }

    fun generateLocalFilePath(fileName: String): String {
        // For example, "a.mp3" becomes getFilePath("/mediacache/") + "/" + "a.mp3".
        return FileUtils.getFilePath(MEDIA_CACHE_PATH) + File.separator + fileName
    }

    fun generateLocalFilePathWithUrl(url: String): String {
        return FileUtils.getFilePath(MEDIA_CACHE_PATH) + File.separator + UploadManager.getOriginFileName(url)
    }


    fun release() {
        isDownloadVoiceDatFile = false
        if (downloadIdList.isNotEmpty()) {
            downloadIdList.forEach {
                DownloadManager.getInstance(app()).stopDownload(it)
            }
        }
    }

    interface DownloadListener {
        /**
         * This default does nothing, so implementers need to override only onProgress, onSuccess
         * and onError.
         */
        fun onStart() {

        }

        fun onProgress(progress: Float)

        fun onSuccess(id: Long)

        fun onError(error: String?)
    }

}
