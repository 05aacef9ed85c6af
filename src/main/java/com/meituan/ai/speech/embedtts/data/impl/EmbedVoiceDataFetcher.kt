/*
 * Runs offline engine synthesis for each task on its own thread and passes the audio chunks to the
 * task's cache callback. The engine has a single callback slot on TTSManager. So each thread takes
 * the class-wide semaphore, installs a new callback and starts synthesis. It then waits on a latch
 * until that callback sees an end packet or a failure, and finally frees the slot. The callback
 * also updates the shared statInfo audio length, numbers the chunks and reports statistics.
 */
package com.meituan.ai.speech.embedtts.data.impl

import com.meituan.ai.speech.embedtts.TTSManager
import com.meituan.ai.speech.embedtts.data.DataFetcherTask
import com.meituan.ai.speech.embedtts.data.IVoiceDataFetcher
import com.meituan.ai.speech.embedtts.engine.IEmbedTTSCallback
import com.meituan.ai.speech.embedtts.errorcode.TTSErrorCode
import com.meituan.ai.speech.embedtts.log.EmbedTtsLingxiReport
import com.meituan.android.common.babel.Babel
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore

class EmbedVoiceDataFetcher : IVoiceDataFetcher {

	companion object {
		// The engine has one callback, so only one synthesis may use it at a time.
		private val engineSlot = Semaphore(1)
	}

	/**
	 * Created lazily on first access, which only happens on the debug dump path when isSaveFile is
	 * true.
	 */
	private val serverTTSDir: File by lazy {
		val file: File =
			File(TTSManager.getInstance().applicationContext.externalCacheDir, "server_tts_file")
		if (!file.exists()) {
			file.mkdirs()
		}
		file
	}

	override fun requestVoices(task: DataFetcherTask) {

		object: Thread() {
			override fun run() {
				// If the engine failed to initialize, the task gets failed but no complete, and
				// the semaphore is never taken.
				if(!TTSManager.getInstance().checkEngineInitStatus()) {
					task.cacheCallback.failed(
						task,
						TTSErrorCode.TTS_ENGINE_INIT_ERROR,
						"离线引擎初始化失败"
					)
					return
				}

				// Taken before the callback is installed so that no other task can replace it
				// mid-synthesis. It is released in finally, even if startSynthesisVoice throws.
				engineSlot.acquire()
				val finished = CountDownLatch(1)
				TTSManager.getInstance().setEmbedTTSCallback(object : IEmbedTTSCallback {
					// -100 means no first packet has arrived yet, and pkgIndex stays -1 until one
					// does.
					private var headTime = -100
					private var pkgIndex = -1

					override fun success(
						time: Int,
						data: ByteArray?,
						rtf: Double,
						isEnd: Int,
						engineVersion: String?
					) {
						// Only the first packet with a positive time sets headTime and restarts
						// the length count.
						if (headTime == -100 && time > 0) {
							// 记录首包时间
							headTime = time
							// 重置当前音频总长度
							TTSManager.getInstance().statInfo.audioLength = 0
							// 记录包序为0
							pkgIndex = 0
						}

						// Data on every packet, the end packet included, adds to audioLength, but
						// only non-end packets are forwarded to the cache.
						if (data != null) {
							TTSManager.getInstance().statInfo.audioLength = TTSManager.getInstance().statInfo.audioLength + data.size
						}

						// isEnd values other than 0 and 1 are ignored and do not release the
						// latch.
						if (isEnd == 0) {// 非结束包
							if (data != null) {
								// Chunks are appended to the file named after segmentId, so a
								// repeated segmentId grows the same file.
								if (TTSManager.getInstance().isSaveFile) {
									// 输出pcm文件调试
									File(serverTTSDir, "${task.segmentId}.pcm").appendBytes(data)
								}
								task.cacheCallback.success(task, data)

								// 回调给业务侧
								val customEmbedTTSCallback =
									TTSManager.getInstance().customEmbedTtsCallback
								customEmbedTTSCallback?.onReceivedSynthesisedData(data, pkgIndex)

								// 首包上报
								if (pkgIndex == 0) {
									// Sent only for chunk 0, the first data chunk after the first
									// positive time.
									EmbedTtsLingxiReport.engineSynthesisSuccessEventReport(
										engineVersion?:"",
										TTSManager.getInstance().statInfo.audioLength,
										pkgIndex,
										headTime,
										rtf
									)
								}

								pkgIndex++
							}
						} else if (isEnd == 1) {// 结束包
							// Builds the success statistics from the shared statInfo, whose
							// audioLength already includes the end packet's data.
							val statInfo = TTSManager.getInstance().statInfo
							val statParams = HashMap<String, Any>()
							if (engineVersion != null) {
								statParams["embed_tts_engine_version"] = engineVersion
								statInfo.engineVersion = engineVersion
							}
							statParams["embed_tts_sdk_version"] = statInfo.sdkVersion
							statParams["embed_tts_speeker"] = statInfo.speaker
							statParams["embed_tts_speed"] = statInfo.speed
							statParams["embed_tts_volume"] = statInfo.volume
							statParams["embed_tts_pitch"] = statInfo.pitch
							statParams["embed_tts_text"] = statInfo.text
							statParams["embed_tts_succeed"] = 1
							statParams["embed_tts_app_key"] = statInfo.appKey
							statParams["embed_tts_head_time"] = headTime
							// rtf 处理时效性
							statParams["embed_tts_rtf"] = rtf
							statParams["embed_tts_audio_length"] = statInfo.audioLength
							Babel.logRT("embed_tts", statInfo.text, statParams)
							task.cacheCallback.complete(task)

							// headTime is reset before the report below, so that report always
							// carries -100. Negating pkgIndex marks the end: after 5 chunks
							// (indexes 0 to 4), pkgIndex is 5 and is reported as -5.
							headTime = -100

							pkgIndex = pkgIndex * -1

							// 上报
							EmbedTtsLingxiReport.engineSynthesisSuccessEventReport(
								engineVersion?:"",
								statInfo.audioLength,
								pkgIndex,
								headTime,
								rtf
							)

							// 重置长度数据
							statInfo.audioLength = 0
							// Releasing the latch lets the worker free the semaphore, after
							// complete, so the next task starts only once this one is done.
							finished.countDown()
						}
					}

					override fun failed(code: Int, message: String?, engineVersion: String?) {
						// The cache gets the converted code and its mapped message, while the
						// Lingxi report keeps the raw engine code and message.
						val convertErrorCode = TTSErrorCode.transformEngineErrorCode(code)
						val convertErrorMsg = TTSErrorCode.transformEngineErrorMsg(convertErrorCode)
						task.cacheCallback.failed(task, convertErrorCode, convertErrorMsg)

						val statInfo = TTSManager.getInstance().statInfo
						val statParams = HashMap<String, Any>()
						if (engineVersion != null) {
							statParams["embed_tts_engine_version"] = engineVersion
							statInfo.engineVersion = engineVersion
						}
						statParams["embed_tts_sdk_version"] = statInfo.sdkVersion
						statParams["embed_tts_speeker"] = statInfo.speaker
						statParams["embed_tts_speed"] = statInfo.speed
						statParams["embed_tts_volume"] = statInfo.volume
						statParams["embed_tts_pitch"] = statInfo.pitch
						statParams["embed_tts_text"] = statInfo.text
						statParams["embed_tts_succeed"] = 0
						statParams["embed_tts_app_key"] = statInfo.appKey
						statParams["embed_tts_engine_error_code"] = code
						statParams["embed_tts_engine_error_msg"] = convertErrorMsg
						Babel.log("embed_tts", statInfo.text, statParams)
						TTSManager.getInstance().statInfo.audioLength = 0
						// A failed synthesis gives the cache both failed and complete, unlike the
						// init-failure path.
						task.cacheCallback.complete(task)
						// 上报
						EmbedTtsLingxiReport.engineSynthesisFailEventReport(
							engineVersion?:"",
							code,
							message?:""
						)
						finished.countDown()
					}
				})

				try {
					TTSManager.getInstance().startSynthesisVoice(task.text.text)
					// Blocks this worker thread until the callback counts the latch down.
					finished.await()
				} finally {
					engineSlot.release()
				}
			}
		}.start()
	}

	override fun destroy() {
	}
}
