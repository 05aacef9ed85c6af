/*
 * Manages offline media files: it creates a media cache folder on first use, builds local paths
 * inside it, and downloads a text-to-speech model file from the shop's configured URL. The
 * download wraps DownloadManager callbacks and clears isDownloadVoiceDatFile on success or error.
 * Every callback is reposted to the main looper for the caller's listener. Download ids are
 * collected so that release() can stop them.
 */
package com.dianping.horai.base.manager

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.utils.FileUtil
import com.dianping.horai.base.utils.FileUtils
import com.dianping.horai.base.utils.app
import com.dianping.horai.base.utils.getNetwork
import com.dianping.horai.base.utils.sendNovaCodeLog
import java.io.File

object OfflineResourceManger {

	var isDownloadVoiceDatFile = false
	var datId: Long = 0

	val MEDIA_CACHE_PATH = "/mediacache/"

	/**离线语音模型文件*/
	val voiceFile =
		File(FileUtils.getFilePath("tts_resource") + "/bd_etts_text.dat")

	/**记录资源下载ID,用来取消下载使用*/
	var downloadIdList = HashSet<Long>()

	/**
	 * Runs when the object is first touched, so the path helpers below point into a folder whose
	 * creation has been attempted.
	 */
	init {
		val mediaCacheFolder = File(FileUtils.getFilePath(MEDIA_CACHE_PATH))
		if (!mediaCacheFolder.exists()) {
			mediaCacheFolder.mkdirs()
		}
	}

	fun isVoiceFileExit(): Boolean {
		return voiceFile.exists()
	}

	fun downloadOfflineDatFile(progressListener: DownloadListener) {
		// On -1 the listener gets onError without any onStart.
		if (-1 == getNetwork()) {
			progressListener.onError("网络异常")
			return
		}

		//先创建临时文件目录
		if (TextUtils.isEmpty(FileUtil.createTmpDir(app()))) {
			return
		}

		if (isTTSDatFileComplete()) {
			return
		}

		//如果本地语音dat文件不存在，则需要启动下载dat文件
		isDownloadVoiceDatFile = true
		progressListener.onStart()
		val dm = DownloadManager.getInstance(app())
		datId = dm.startDownload2(ShopConfigManager.getInstance().getVoiceFileUrl(), voiceFile, object : DownloadManager.DownloadListener {
			override fun onSuccess(id: Long) {
				isDownloadVoiceDatFile = false
				Handler(Looper.getMainLooper()).post {
					progressListener.onSuccess(id)
				}
			}

			override fun onProgress(progress: Float) {
				Handler(Looper.getMainLooper()).post {
					progressListener.onProgress(progress)
				}
			}

			override fun onError(error: String?) {
				isDownloadVoiceDatFile = false
				Handler(Looper.getMainLooper()).post {
					progressListener.onError(error)
				}
			}
		})
		// The id is recorded so that release() can stop this download.
		downloadIdList.add(datId)
	}

	interface DownloadListener {
		fun onStart()
		fun onSuccess(id: Long)
		fun onError(error: String?)
		fun onProgress(progress: Float)
	}

	/**是否已被下载，目前始终视为已完成*/
	fun isTTSDatFileComplete(): Boolean {

		return true
	}


	//生成媒体缓存目录下的本地文件路径
	fun generateLocalFilePath(fileName: String): String {
		return FileUtils.getFilePath(MEDIA_CACHE_PATH) + File.separator + fileName
	}

	/**
	 * Names the file by UploadManager.getOriginFileName(url); any exception is logged and an empty
	 * string is returned.
	 */
	fun generateLocalFilePathWithUrl(url: String): String {
		try {
			return FileUtils.getFilePath(MEDIA_CACHE_PATH) + File.separator + UploadManager.getOriginFileName(url)
		} catch (e: Exception) {
			sendNovaCodeLog(UploadManager::class.java, "getFilePath", e)
		}

		return ""
	}

	/**
	 * Stops every recorded id but leaves downloadIdList filled, so a later release stops the same
	 * ids again.
	 */
	fun release() {
		isDownloadVoiceDatFile = false
		if (downloadIdList.isNotEmpty()) {
			for (item in downloadIdList) {
				DownloadManager.getInstance(app()).stopDownload(item)
			}
		}
	}

}
