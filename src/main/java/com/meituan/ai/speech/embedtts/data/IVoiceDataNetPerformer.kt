/*
 * Receives the network response body produced for a given fetch task.
 */
package com.meituan.ai.speech.embedtts.data

import com.sankuai.meituan.retrofit2.ResponseBody

interface IVoiceDataNetPerformer {
	fun onPerformResponse(task: DataFetcherTask, responseBody: ResponseBody)
}
