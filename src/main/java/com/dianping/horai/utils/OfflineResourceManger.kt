/*
 * Keeps voice broadcast files in a media cache folder: it makes sure the folder exists, turns file
 * names or URLs into paths inside it, and downloads missing files through DownloadManager. Results
 * go out as EventBus posts, with plain strings for start and failure and a VoiceFileEvent carrying
 * the caller's id and the file path on success. Each started download id is kept in downloadIdList
 * so release() can stop them. showLocalFileDialog asks the user first and then calls
 * downloadVoiceFile.
 */
package com.dianping.horai.utils

import android.content.Context
import com.dianping.horai.constants.VoiceFileEvent
import com.dianping.horai.view.CommonDialog
import java.io.File
import org.greenrobot.eventbus.EventBus
import com.dianping.horai.base.utils.FileUtils

object OfflineResourceManger {
    val MEDIA_CACHE_PATH = "/mediacache/"
    /**
     * Runs once, on first access to the object, so the cache folder exists before any path inside
     * it is used; downloadVoiceFile checks again before each download.
     */
    init {
        val dir = File(FileUtils.getFilePath(MEDIA_CACHE_PATH))
        if (!dir.exists()) {//如果文件夹不存在
            dir.mkdirs()//创建文件夹
        }
    }
//音频文件id缓存
    var datId: Long = 0
    /**
     * DownloadManager ids of the downloads started in downloadVoiceFile; release() stops each one.
     */
    var downloadIdList = HashSet<Long>()

    /*
    显示提示框
     */
    fun showLocalFileDialog(context: Context, id: Long, url: String) {
        val dialog = CommonDialog(context)
        dialog.setTitle("未下载语音广播")
        dialog.setContent("您还未下载该语音广播，请下载后播放")
        dialog.setCancelButton("取消")
        {
            dialog.dismiss()
        }
        dialog.setConfirmButton("立即下载") {
            downloadVoiceFile(id, url)
            dialog.dismiss()
        }
        dialog.show()
    }

    /*
 根据文件名，生成本地文件缓存路径
  */
    fun generateLocalFilePath(fileName: String): String {
        // The result is the cache folder, then File.separator, then the name; for example, "a.mp3"
        // becomes "<cache folder>/a.mp3".
        return FileUtils.getFilePath(MEDIA_CACHE_PATH) + File.separator + fileName
    }

    /*
    下载文件
     */
    fun downloadVoiceFile(id: Long, url: String) {
        // When getNetwork() returns -1, only the failure string is posted and nothing is
        // downloaded.
        if (-1 == getNetwork()) {
            EventBus.getDefault().post("download_voice_file_fail")
        } else {
            run {
                val dir = File(FileUtils.getFilePath(MEDIA_CACHE_PATH))
                if (!dir.exists()) {//如果文件夹不存在
                    dir.mkdirs()//创建文件夹
                }

                // The match is case-sensitive, and any URL containing "http" passes; other URLs
                // return with no event posted.
                if (url.contains("http", false) || url.contains("https", false)) {
                    val file = File(generateLocalFilePathWithUrl(url))
                    // A file already at the URL's cache path counts as downloaded, so no start
                    // event is posted and no download begins.
                    if (!file.exists()) {
                        EventBus.getDefault().post("download_voice_file_start")
                        // The id is copied under another name because onSuccess's own parameter is
                        // also called id and would shadow it.
                        val broadcastId = id
                        val downloadId= DownloadManager.getInstance(app()).startDownload2(url,file,object: DownloadManager.DownloadListener{
                            override fun onSuccess(id: Long) {
                                // The event carries the id given to downloadVoiceFile, not the one
                                // DownloadManager passes back.
                                EventBus.getDefault().post(VoiceFileEvent(broadcastId,file.absolutePath))
                            }

                            override fun onError(error: String?) {
                                EventBus.getDefault().post("download_voice_file_fail")
                            }

                        })
                        downloadIdList.add(downloadId)
                    }

                }
            }

        }
    }
    /*
    生成本地文件地址
     */
    fun generateLocalFilePathWithUrl(url: String): String {
        // The local name comes from UploadManager.getOriginFileName(url), and downloadVoiceFile
        // uses this path both to detect an earlier download and as the download target.
        return FileUtils.getFilePath(OfflineResourceManger.MEDIA_CACHE_PATH) + File.separator + UploadManager.getOriginFileName(
            url
        )

    }
    /**
     * Asks DownloadManager to stop every id recorded so far; the isNotEmpty check only skips the
     * loop.
     */
    fun release(){
        if (downloadIdList.isNotEmpty()){
            for (id in downloadIdList){
                DownloadManager.getInstance(app()).stopDownload(id)
            }
        }
    }
}
