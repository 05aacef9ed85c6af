/*
 * Holds one fetch request: the synthesis settings, the text segment, the callback that receives
 * the audio, the segment and client identifiers, and a destroy flag.
 */
package com.meituan.ai.speech.embedtts.data

import com.meituan.ai.speech.embedtts.TTSConfig
import com.meituan.ai.speech.embedtts.text.TextSegment

class DataFetcherTask {
	lateinit var config: TTSConfig// 这里提供需要的合成配置，指定合成引擎，speaker等
	lateinit var text: TextSegment// 需要合成的文本
	lateinit var cacheCallback: IVoiceCacheCallback// 回调，合成的音频数据通过这个回调告诉给缓存模块处理
	lateinit var segmentId: String// 每个text的唯一标识
	lateinit var clientId: String// 客户端标识id
	var requestDatas: List<RequestData> =
		ArrayList()// 辅助信息，将所有请求合成过程中的数据都封装一份上报给客户端
	var isDestroy = false// 是否销毁?
}
