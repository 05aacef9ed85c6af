/*
 * Plays short voice clips from the bundled video_res assets through a SoundPool, and longer local
 * or remote audio through one shared MediaPlayer. init loads each asset into the pool and into
 * map, measuring each clip's length with a throwaway player. play queues strings in strDeque, and
 * the handler walks each one clip by clip, waiting each clip's duration before the next step;
 * playLock keeps a second sequence from starting. EventBus events ask other media to pause while
 * clips sound and to resume once the queue drains. playMedia resolves a cached, remote or local
 * source, reuses the player via creatPlayer and starts it after async preparation.
 */
package com.dianping.horai.sound

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.dianping.horai.impl.OnMediaListener
import com.dianping.horai.manager.config.ConfigManager
import com.dianping.horai.utils.DownloadManager
import com.dianping.horai.base.utils.FileUtils
import com.dianping.horai.utils.OfflineResourceManger
import com.dianping.horai.utils.app
import com.meituan.epassport.utils.ToastUtil
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.ArrayDeque
import java.util.HashMap

class SoundManager(var context: Context) {

    /**
     * what code for each step of a clip sequence; SOUND_STOP only posts the resume event.
     */
    val SOUND_PLAY = 0

    val SOUND_STOP = 1538

    /**
     * With a single stream, starting a clip cuts off any clip still sounding.
     */
    var pool:SoundPool? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
                .build()
    }else{
        SoundPool(1,AudioManager.STREAM_MUSIC, 0)
    }

    init {
        // The status argument is ignored, so each reported load is counted toward the total that
        // isReady compares.
        pool?.setOnLoadCompleteListener { _, _, _ ->
            audioFileReadyNum++
        }
    }

    /**
     * Keyed by the asset name before its first dot, e.g. "pre.mp3" becomes "pre"; the handler
     * looks up "pre", each character of the content, and "end".
     */
    val map = HashMap<String,SoundData>()

    var audioFileNum: Int = 0

    var audioFileReadyNum: Int = 0

    /**
     * Set while a sequence runs; only the handler clears it, after the last round of a sequence.
     */
    var playLock = false

    var strDeque = ArrayDeque<String>()

    var mediaPlayer: MediaPlayer? = null

    var listener: OnMediaListener? = null

    val MEDIA_CACHE_PATH = "/mediacache/"

    //音频文件是否是全部准备完毕
    fun isReady(): Boolean {
        // Zero files means not ready, so calling before init returns false.
        return audioFileNum != 0 && audioFileNum == audioFileReadyNum
    }

    @SuppressLint("DefaultLocale")
    fun init(){
        val assets = context.resources
        val list = assets.assets.list("video_res")
        // Set before any load completes, so isReady stays false until every completion callback
        // has arrived.
        audioFileNum = list.size
        for (i in list.indices) {
            val afd = context.assets.openFd("video_res/"+list[i])
            val name = list[i].split(".")[0]
            // Loading is asynchronous; the id is playable only after its completion callback.
            val soundId = pool!!.load(afd, 1)
            val sound = SoundData(list[i],soundId,getDuration(context,list[i]))
            map[name] = sound
        }
    }

    fun release(){
        pool?.release()
    }

    fun clearDeque(){
        strDeque.clear()
    }

    fun play(content:String){
       play(content,false)
    }

    fun remove(content:String){
        if(strDeque.contains(content))
        // ArrayDeque.remove drops only the first matching entry; content already polled and
        // playing is unaffected.
        strDeque.remove(content)
    }

    /**
     * auto=true means the handler already polled this content from the queue; when playLock is
     * held a normal call only queues the content for the running sequence to reach later.
     */
    fun play(content:String, auto:Boolean){
        if(!auto) {
            strDeque.add(content)
        }
        if(!playLock){
            playLock = true
            val msg = Message.obtain()
            msg.what = SOUND_PLAY
            val b = Bundle()
            if(auto){
                b.putString("content",content)
            }else{
                b.putString("content",strDeque.poll())
            }
            b.putInt("index",-1)
            // time counts extra rounds: a callVoiceMode of 3 gives time 2, and rounds run with
            // time 2, 1 and 0, so three rounds in all.
            b.putInt("time", ConfigManager.callVoiceMode - 1)
            msg.data = b
            // Clears pending steps, including a waiting SOUND_STOP, before the new sequence
            // starts.
            handler.removeCallbacksAndMessages(null)
            handler.sendMessage(msg)
        }
    }

    // Plays "pre", each character of the content, then "end", repeating "time" more rounds before taking the next queued content
    val handler = object : Handler(Looper.myLooper()) {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                SOUND_PLAY -> {
                    val data = msg.data
                    val content = data?.getString("content")
                    val index = msg.data.getInt("index")
                    val time = msg.data.getInt("time")
                    val newmsg = Message.obtain()
                    // The new message's Bundle starts empty, so each step copies content and time
                    // forward with index advanced by one.
                    newmsg.data.putInt("index",index+1)
                    newmsg.data.putString("content",content)
                    newmsg.data.putInt("time", time)
                    // For content "A12", indices -1, 0, 1, 2 and 3 play pre, A, 1, 2 and end, and
                    // index 4 closes the round.
                    val sound = if(index == -1){
                        map["pre"]
                    }else if(index <= content!!.length - 1){
                        map[content[index].toString()]
                    }else{
                        map["end"]
                    }

                    if(index < content!!.length + 1){
                        // A character with no clip is skipped at once with no delay.
                        if(sound != null){
                            EventBus.getDefault().post("event_pause_play_media")
                            pool!!.play(sound.soundId, 1f, 1f, 1, 0, 1f)
                            // The next step waits for this clip's measured length; a duration of 0
                            // sends it immediately.
                            sendMessageDelayed(newmsg, sound.soundDuration.toLong())
                        }else{
                            sendMessage(newmsg)
                        }
                    }else{
                        // Round finished: restart at -1 with one round fewer, or hand the next
                        // queued string to play, or post SOUND_STOP when the queue is empty.
                        if(time > 0){
                            newmsg.data.putInt("time",time-1)
                            newmsg.data.putInt("index",-1)
                            sendMessage(newmsg)
                        }else{
                            // Must be cleared before play(..., true), which does nothing while the
                            // lock is held.
                            playLock = false
                            if(strDeque.size > 0){
                                play(strDeque.poll(),true)
                            }else{
                                val stopmsg = Message.obtain()
                                stopmsg.what = SOUND_STOP
                                sendMessage(stopmsg)
                            }
                        }
                    }

                }
                SOUND_STOP ->{
                    EventBus.getDefault().post("event_resume_play_media")
                }
            }
        }
    }

    fun getDuration(context: Context, file:String):Int{
        // Returns milliseconds from MediaPlayer.getDuration, or 0 when opening or preparing the
        // asset throws.
        var duration = 0
        try {
            val afd = context.assets.openFd("video_res/"+file)
            val mp = getMediaPlayer(context)
            mp.setDataSource(afd.fileDescriptor,
                    afd.startOffset,
                    afd.length)
            mp.prepare()
            duration = mp.duration
            mp.release()
        } catch (e: Exception) {
            Log.e("SoundManager",e.message)
            duration = 0
        }
        return duration
    }

    // Attaches a SubtitleController to the player through reflection
    @SuppressLint("ObsoleteSdkInt")
    private fun getMediaPlayer(context: Context): MediaPlayer {
        val mediaplayer = MediaPlayer()
        // Below KitKat the plain player is returned; any reflection failure in the try is
        // swallowed and the plain player returned as well.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            return mediaplayer
        }
        try {
            val cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider")
            val cSubtitleController = Class.forName("android.media.SubtitleController")
            val iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController\$Anchor")
            val iSubtitleControllerListener = Class.forName("android.media.SubtitleController\$Listener")

            val constructor = cSubtitleController.getConstructor(Context::class.java, cMediaTimeProvider, iSubtitleControllerListener)
            val subtitleInstance = constructor.newInstance(context, null, null)

            val f = cSubtitleController.getDeclaredField("mHandler")

            // The controller's mHandler is replaced with a Handler on the calling thread's Looper;
            // accessibility is restored in finally.
            f.isAccessible = true
            try {
                f.set(subtitleInstance, Handler())
            } catch (e: IllegalAccessException) {
                return mediaplayer
            } finally {
                f.isAccessible = false
            }

            val setsubtitleanchor = mediaplayer.javaClass.getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor)

            // Only the controller is attached; the anchor argument is null.
            setsubtitleanchor.invoke(mediaplayer, subtitleInstance, null)
        } catch (e: Exception) {}

        return mediaplayer
    }

    @SuppressLint("StaticFieldLeak")
    /***** MEDIA PLAYER *******/
    fun creatPlayer(listener: OnMediaListener){
        // The listener is replaced on every call, while the player and its callbacks are built
        // once and read this.listener, so they reach the latest caller.
        this.listener = listener
        if(mediaPlayer == null){
            mediaPlayer = getMediaPlayer(context)
            mediaPlayer?.setOnErrorListener(object : MediaPlayer.OnErrorListener{
                override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                    Log.e("player",what.toString())
                    this@SoundManager.listener?.onError()
                    ToastUtil.show(app(),"播放失败，请检查网络")
                    // Returning false lets MediaPlayer also invoke the completion listener after
                    // the error.
                    return false
                }
            })
            mediaPlayer?.setOnCompletionListener {
                this@SoundManager.listener?.onFinish()
                // Reset returns the player to idle so the next playMedia can set a new source.
                mediaPlayer?.reset()
            }
            mediaPlayer?.setOnPreparedListener {
                // Playback starts only here, once prepareAsync in playMedia has finished.
                mediaPlayer?.start()
            }
        }
    }


    fun playMedia(originPath: String, listener: OnMediaListener) {
        var path = originPath
        // Any path containing "http" is handled as a URL and mapped to a cache file named after
        // its last path segment.
        val isMediaUrl = originPath.contains("http") or originPath.contains("https")
        if(isMediaUrl){
            val fileName = originPath.substring(originPath.lastIndexOf("/") + 1)
            val mediaFile = File(FileUtils.getFilePath(OfflineResourceManger.MEDIA_CACHE_PATH) + File.separator + fileName)
            // When the cache file is missing the download runs in the background and path stays
            // the URL, so this call streams it.
            if (!mediaFile.exists()) {
                DownloadManager.getInstance(app()).startDownload(originPath, mediaFile,object : DownloadManager.DownloadListener{
                    override fun onSuccess(id: Long) {
                        ToastUtil.show(app(),"已缓存至本地，可离线播放")
                    }
                    override fun onError(error:String?) {
                        ToastUtil.show(app(),"下载失败，请检查网络")
                        listener.onError()
                    }
                })
            }else{
                path = mediaFile.absolutePath
            }
        }else{
            val mediaFile = File(originPath)
            // Missing or empty local files end here with a toast and onError, before any player is
            // created.
            if (!mediaFile.exists() || mediaFile.length() == 0L) {
                ToastUtil.show(app(),"语音文件出错了，请检查文件")
                listener.onError()
                return
            }
        }
        creatPlayer(listener)
        // If stop, reset or setDataSource throws, the player is destroyed and rebuilt once; a
        // second failure reports onError and returns without preparing.
        try {
            if(mediaPlayer!!.isPlaying){
                mediaPlayer?.stop()
            }
            mediaPlayer?.reset()
            mediaPlayer?.setDataSource(path)
        } catch (e: Exception) {
            destory()
            try {
                creatPlayer(listener)
                mediaPlayer?.setDataSource(path)
            } catch (e: Exception) {
                ToastUtil.show(app(),"语音文件出错了，请检查文件")
                listener.onError()
                return
            }
        }
        mediaPlayer?.prepareAsync()
    }

    fun stopMedia(){
        if(mediaPlayer != null){
            if(mediaPlayer!!.isPlaying){
                mediaPlayer?.stop()
                // Reset happens only when playing, so a paused player keeps its source.
                mediaPlayer?.reset()
            }
        }
    }

    fun pauseMedia(){
        if(mediaPlayer != null){
            if(mediaPlayer!!.isPlaying){
                mediaPlayer?.pause()
            }
        }
    }


    /**
     * Callbacks are detached before release so none fire on the freed player, and the field is
     * nulled so creatPlayer builds a new one; exceptions are ignored.
     */
    fun destory() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer?.setOnCompletionListener(null)
                mediaPlayer?.setOnPreparedListener(null)
                mediaPlayer?.setOnErrorListener(null)
                mediaPlayer?.reset()
                mediaPlayer?.release()
                mediaPlayer = null
            }
        } catch (e: Exception) {

        }
    }
}
