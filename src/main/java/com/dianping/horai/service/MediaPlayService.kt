/*
 * A bound Android service hands clients a binder, and every playback call on that binder goes to
 * the shared BroadcastPlayer singleton, so all clients drive one player. The service registers
 * with EventBus when created and gets MediaPlayEvent on the main thread, which pauses or resumes
 * that same player. It unregisters when unbindService is called on it or in onDestroy, whichever
 * comes first. The binder's extra play overloads build a BroadcastInfo from loose arguments and
 * start it as a one-item loop.
 */
package com.dianping.horai.service

import android.app.Service
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import java.io.File

import com.dianping.horai.constants.MediaPlayEvent
import com.dianping.horai.model.BroadcastInfo
import com.dianping.horai.sound.broadcastplayer.BroadcastPlayer
import com.dianping.horai.base.sound.broadcastplayer.IPlayer
import com.dianping.horai.base.sound.broadcastplayer.OnPlayingListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MediaPlayService : Service() {
    /**
     * One binder is created per service instance and returned from every onBind, so all connected
     * clients share it.
     */
    val binder = MediaBinder()

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MediaPlayEvent) {
        // Type 1 pauses as for a call, with isInCall true, and type 0 resumes; any other type is
        // ignored.
        when (event.type) {
            1 -> {
                binder.pauseBro(true)
            }
            0 -> {
                binder.resume()
            }
            else -> {
            }

        }
    }

    override fun unbindService(conn: ServiceConnection?) {
        super.unbindService(conn)
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        // unbindService may already have unregistered this service, so the check keeps onDestroy
        // from unregistering a second time.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * An inner class tied to the service instance that keeps no state of its own; all playback
     * state lives in the BroadcastPlayer singleton.
     */
    inner class MediaBinder : Binder(), IPlayer<BroadcastInfo> {


        override fun playBroadCastLoop(broadcastInfos: MutableList<BroadcastInfo>?, onPlayingListener: OnPlayingListener<BroadcastInfo>?) {
            BroadcastPlayer.getInstance().playBroadCastLoop(broadcastInfos, onPlayingListener)
        }


        override fun isPlaying(): Boolean {
            return BroadcastPlayer.getInstance().isPlaying
        }

        override fun playSingleOne(broadcastInfo: BroadcastInfo?, onPlayingListener: OnPlayingListener<BroadcastInfo>?) {
            BroadcastPlayer.getInstance().playSingleOne(broadcastInfo, onPlayingListener)
        }

        override fun stopAll() {
            BroadcastPlayer.getInstance().stopAll()
        }

        override fun playBroadCastLoop(broadcastInfos: MutableList<BroadcastInfo>?, repate: Int, interval: Int, onPlayingListener: OnPlayingListener<BroadcastInfo>?) {
            BroadcastPlayer.getInstance().playBroadCastLoop(broadcastInfos, repate, interval, onPlayingListener)
        }

        override fun getCurrentPlaying(): BroadcastInfo? {
            return BroadcastPlayer.getInstance().currentPlaying
        }


        override fun setOnPlayListener(listener: OnPlayingListener<BroadcastInfo>?) {
            BroadcastPlayer.getInstance().setOnPlayListener(listener)
        }

        override fun pauseBro(isInCall: Boolean) {
            BroadcastPlayer.getInstance().pauseBro(isInCall)
        }

        override fun resume() {
            BroadcastPlayer.getInstance().resume()
        }

        override fun isLoopPlay(): Boolean {
            return BroadcastPlayer.getInstance().isLoopPlay
        }

        fun startPlay() {
            // Moves the shared player on to its next item instead of restarting the current one.
            BroadcastPlayer.getInstance().playNext()
        }

        fun play(id: Long, title: String?, content: String?, path: String?, type: Int) {
            // Shorthand for the full overload with repeat 0 and repeat interval 0.
            play(id, title, content, path, type, 0, 0)
        }

        /**
         * Plays one broadcast made from the arguments. BroadcastPlayer looks a type 2 file up by its
         * name in the media cache, where the callers' paths point.
         */
        fun play(id: Long, title: String?, content: String?, path: String?, type: Int, repeat: Int, repeatInterval: Int) {
            // Only the last path segment is kept, so /data/cache/bell.mp3 gives bell.mp3; the
            // boolean argument is true only when repeat is exactly 1.
            play(BroadcastInfo(id, 0, 0, title, content, repeat, repeatInterval, type, File(path ?: "").name, repeat == 1, "", 0, 0))
        }

        fun play(info: BroadcastInfo) {
            // Plays one item through the loop API, using the item's own repeat and interval and
            // passing a null listener.
            BroadcastPlayer.getInstance().playBroadCastLoop(mutableListOf(info), info.repeat, info.repeatInterval, null)
        }

        fun stop() {
            stopAll()
        }

        fun isPlaying(plansId: Long): Boolean {
            // True only while something plays and the current item's id equals plansId; when there
            // is no current item, the comparison is false.
            return isPlaying() && getCurrentPlaying()?.id == plansId
        }

    }

}
