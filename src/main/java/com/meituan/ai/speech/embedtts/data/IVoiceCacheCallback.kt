package com.meituan.ai.speech.embedtts.data

/**
 * 缓存模块暴露给合成模块使用的接口，合成模块通过这里的接口告诉缓存模块合成的结果
 */
interface IVoiceCacheCallback {

	// 告诉缓存这个task合成完成了
	fun complete(task: DataFetcherTask)

	// 告诉缓存这个task生产音频数据成功， 为了提高回调次数，这里回调提供的数据是多个分片数据
	fun success(task: DataFetcherTask, data: ByteArray)

	// 告诉缓存这个task生产音频数据失败
	fun failed(task: DataFetcherTask, code: Int, message: String?)
}
