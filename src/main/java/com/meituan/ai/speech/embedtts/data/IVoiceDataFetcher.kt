package com.meituan.ai.speech.embedtts.data

/**
 * 合成模块的统一接入接口，他负责合成实际的音频数据
 */
interface IVoiceDataFetcher {
	/**
	 * 这个方法执行合成任务
	 * task: 封装了合成参数和合成结果回调
	 */
	fun requestVoices(task: DataFetcherTask)

	/**
	 * 在退出时，执行destroy方法
	 */
	fun destroy()
}
