/*
 * Routes task submission, reads and teardown to two independent caches, one for queued synthesis
 * and one for the playback task. The queued VoiceCache is created on first use and reused for
 * later tasks, while each appendPlayTTSTask builds a fresh PlayVoiceCache. The callback is copied
 * into a cache only when that cache is created, so setCallback must be called first.
 */
package com.meituan.ai.speech.embedtts.cache.impl

import com.meituan.ai.speech.embedtts.TTSTask
import com.meituan.ai.speech.embedtts.cache.IVoiceCacheManager
import com.meituan.ai.speech.embedtts.cache.IVoiceCacheManagerCallback

class VoiceCacheManager : IVoiceCacheManager {
    private var voiceCache: VoiceCache? = null
    private var playVoiceCache: PlayVoiceCache? = null
    private var callback: IVoiceCacheManagerCallback? = null
    override fun appendTTSTask(task: TTSTask) {
        if(voiceCache == null){
            voiceCache = VoiceCache()
            voiceCache?.callback = callback
        }
        voiceCache?.translateToVoices(task)
    }

    override fun appendPlayTTSTask(task: TTSTask) {
        playVoiceCache = PlayVoiceCache()
        playVoiceCache?.callback = callback
        playVoiceCache?.translateToVoices(task)
    }

    override fun setCallback(callback: IVoiceCacheManagerCallback) {
        this.callback = callback
    }

    override fun getPlayVoiceData(segmentId: String, buffer: ByteArray): Int {
        // Without a play cache this returns -2, the value VoiceCache.getVoiceData also returns
        // after a finished segment.
        return playVoiceCache?.getVoiceData(segmentId,buffer)?: -2
    }

    override fun getVoiceData(segmentId: String, buffer: ByteArray): Int {
        return voiceCache?.getVoiceData(segmentId,buffer)?: -2
    }

    override fun clearPlayVoice() {
        playVoiceCache?.destroy()
        playVoiceCache = null
    }

    override fun clearNoPlayVoice() {
        voiceCache?.destroy()
        // Dropping the reference makes the next appendTTSTask build a new cache with the current
        // callback.
        voiceCache = null
    }

    override fun hasPlayTaskPerforming(): Boolean {
        playVoiceCache?.apply {
            synchronized(this) {
               return playVoiceCache?.hasTaskPerforming()?:false
            }
        }
        return false
    }
}
