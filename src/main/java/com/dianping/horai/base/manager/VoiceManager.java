/*
 * Plays audio clips through one lazily created HoraiMediaPlayer and speaks text through
 * MeituanTtsManager, then relays end and error events to a shared list of listeners. Player
 * callbacks arrive through the listener field, and TTS results arrive as messages on a main-looper
 * handler. Both paths end in onHandleFinish or onHandleError, which call onComplete or onError on
 * each registered listener. The listener list exists only between onStart and onDestroy. Text can
 * be spoken only after initTTS has run and the init-done message has reached the handler.
 */
package com.dianping.horai.base.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dianping.horai.base.sound.broadcastplayer.HoraiMediaPlayer;
import com.dianping.horai.base.sound.broadcastplayer.OnMediaPlayerStateListener;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.meituanTts.MeituanTtsManager;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoiceManager implements IManagerLife{

    /**
     * Created by onStart or by any playForMedia overload when null, and released and cleared by
     * onDestroy.
     */
    private HoraiMediaPlayer mediaPlayer;
    /**
     * Set to true only when the handler receives message 2; playForTTS refuses to speak until
     * then.
     */
    private boolean isTTSinit = false;
    /**
     * Stays null until onStart runs, so addListeners, removeListener and the event relays do
     * nothing before that; listeners stay registered after an event fires.
     */
    private List<OnMediaPlayerStateListener> listeners;
    private static volatile VoiceManager instance;
    // Messages posted by MeituanTtsManager: 2 = init done, 3 = finished, 4 = error
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    onHandleFinish();
                    break;
                case 4:
                    onHandleError();
                    break;
                case 2:
                    isTTSinit = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives player state; onFinish and onComplete both go to onHandleFinish, so registered
     * listeners only ever see onComplete for a finished clip, and isPlaying updates are dropped.
     */
    private OnMediaPlayerStateListener listener = new OnMediaPlayerStateListener() {
        @Override
        public void onFinish() {
            onHandleFinish();
        }

        @Override
        public void onComplete() {
            onHandleFinish();

        }

        @Override
        public void onError() {
            onHandleError();
        }

        @Override
        public void isPlaying(boolean isPlaying) {
        }
    };

    /**
     * Logs, then calls onError on each listener in insertion order; a null or empty list means
     * only the log is written.
     */
    private void onHandleError() {
        CommonUtilsKt.sendNovaCodeLog(VoiceManager.class, "onHandleError");
        if (listeners != null && listeners.size() > 0) {
            Iterator<OnMediaPlayerStateListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                OnMediaPlayerStateListener next = iterator.next();
                next.onError();
            }
        }
    }

    /**
     * Logs, then calls onComplete on each listener in insertion order; a null or empty list means
     * only the log is written.
     */
    private void onHandleFinish() {
        CommonUtilsKt.sendNovaCodeLogI(VoiceManager.class, "onFinish","");
        if (listeners != null && listeners.size() > 0) {
            Iterator<OnMediaPlayerStateListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                OnMediaPlayerStateListener next = iterator.next();
                next.onComplete();
            }
        }
    }

    /**
     * Skips init once the ready message has arrived, but each call made before that message lands
     * starts init again.
     */
    public void initTTS(Context context) {
        if (!isTTSinit) {
            MeituanTtsManager.instance().init(context, mHandler);
        }
    }

    @Override
    public void onStart() {
        if (mediaPlayer == null) {
            mediaPlayer = new HoraiMediaPlayer();
            mediaPlayer.setPlayerStateListener(listener);
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            isTTSinit= false;
            listeners = null;
        }
        MeituanTtsManager.instance().stop();
    }

    /**
     * Each instance, including any built outside getInstance, registers itself with
     * AppLifeManager.
     */
    public VoiceManager() {
        AppLifeManager.getInstance().register( this);
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls build one instance.
     */
    public static VoiceManager getInstance() {
        if (instance == null) {
            synchronized (VoiceManager.class) {
                if (instance == null) {
                    instance = new VoiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends onComplete to every listener without touching the player or the TTS engine.
     */
    public void reset() {
        onHandleFinish();
    }

    public void addListeners(OnMediaPlayerStateListener listener) {
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnMediaPlayerStateListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Calls onStart first so the listener list exists, then registers the listener (no duplicates)
     * before play so it hears this clip's events; it stays registered afterwards until removed.
     */
    public void playForMedia(String url, OnMediaPlayerStateListener listener) {
        if (mediaPlayer == null) {
            onStart();
        }
        if (mediaPlayer != null) {
            if (listeners != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            mediaPlayer.play(url);
        }
    }

    /**
     * Unlike the listener overload, this creates only the player, so events are relayed to no one
     * until onStart has built the list.
     */
    public void playForMedia(String url) {
        if (mediaPlayer == null) {
            mediaPlayer = new HoraiMediaPlayer();
            mediaPlayer.setPlayerStateListener(listener);
        }
        if (mediaPlayer != null) {
            mediaPlayer.play(url);
        }
    }

    public void playForMedia(String url, float volume) {
        if (mediaPlayer == null) {
            mediaPlayer = new HoraiMediaPlayer();
            mediaPlayer.setPlayerStateListener(listener);
        }
        if (mediaPlayer != null) {
            // Volume is applied before play so the clip starts at that level.
            mediaPlayer.setVolume(volume);
            mediaPlayer.play(url);
        }
    }


    public void playForMedia(FileDescriptor descriptor) {
        if (mediaPlayer == null) {
            mediaPlayer = new HoraiMediaPlayer();
            mediaPlayer.setPlayerStateListener(listener);
        }
        if (mediaPlayer != null) {
            mediaPlayer.play(descriptor);
        }
    }

    public void playForMedia(AssetFileDescriptor descriptor) {
        if (mediaPlayer == null) {
            mediaPlayer = new HoraiMediaPlayer();
            mediaPlayer.setPlayerStateListener(listener);
        }
        if (mediaPlayer != null) {
            mediaPlayer.play(descriptor);
        }
    }

    public void playForMedia(AssetFileDescriptor descriptor,float volume) {
        if (mediaPlayer == null) {
            mediaPlayer = new HoraiMediaPlayer();
            mediaPlayer.setPlayerStateListener(listener);
        }
        if (mediaPlayer != null) {
            // Volume is applied before play so the clip starts at that level.
            mediaPlayer.setVolume(volume);
            mediaPlayer.play(descriptor);
        }

    }

    public void stopForMedia() {
        // Does nothing when no player exists yet; the player is stopped but kept for reuse.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void playForTTS(String text, float volume) {
        CommonUtilsKt.sendNovaCodeLogI(VoiceManager.class, "playForTTS",text);
        // When TTS is not ready, the failure is reported at once through the player listener, so
        // registered listeners get onError on the calling thread.
        if (isTTSinit) {
            MeituanTtsManager.instance().speak(text, volume);
        } else {
            CommonUtilsKt.sendNovaCodeLog(VoiceManager.class, "无法播放，初始化还未完成");
            listener.onError();
        }
    }

    public void stopForTTS() {
        // Stops TTS output only; media playback is untouched.
        MeituanTtsManager.instance().stop();
    }
}
