/*
 * Routes audio either to a media player, which plays strings, file descriptors and asset
 * descriptors, or to a TTS engine that reports back through a main-looper Handler. Both paths
 * funnel their outcomes into onHandleError and onHandleFinish, which fan out to the registered
 * listener list. TTS speech is attempted only after the engine posts message 2; earlier calls
 * report an error at once. After release, init can rebuild the player, but listeners stays null,
 * so registrations are ignored.
 */
package com.dianping.horai.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dianping.horai.sound.broadcastplayer.HoraiMediaPlayer;
import com.dianping.horai.base.sound.broadcastplayer.OnMediaPlayerStateListener;
import com.dianping.horai.utils.baidutts.BaiduTtsManager;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

import static com.dianping.horai.utils.CommonUtilsKt.sendNovaCodeLog;
import static com.dianping.horai.utils.CommonUtilsKt.sendNovaCodeLogI;

public class VoiceManager {

    /**
     * Volatile so double-checked locking in getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile VoiceManager instance;
    private HoraiMediaPlayer mediaPlayer;
    private List<OnMediaPlayerStateListener> listeners;
    /**
     * Field initializers run before this body, so both null checks pass and the listener field is
     * already set when handed to the player.
     */
    public VoiceManager() {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (mediaPlayer == null) {
            mediaPlayer = new HoraiMediaPlayer();
            mediaPlayer.setPlayerStateListener(listener);
        }
    }

    private boolean isTTSinit = false;
    /**
     * Bound to the main looper, so TTS callbacks and the isTTSinit update run on the main thread
     * whatever thread the engine uses.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sendNovaCodeLogI(VoiceManager.class, "handleMessage", "what:" + msg.what);
            // TTS callbacks: 2 = init done, 3 = speech finished, 4 = error
            switch (msg.what) {
                case 2:
                    isTTSinit = true;
                    break;
                case 3:
                    onHandleFinish();
                    break;
                case 4:
                    onHandleError();
                    break;
            }
        }

    };

    /**
     * isPlaying is ignored, and onFinish and onComplete both become onHandleFinish, so registered
     * listeners cannot tell a stop from a natural end.
     */
    private OnMediaPlayerStateListener listener = new OnMediaPlayerStateListener() {
        @Override
        public void isPlaying(boolean playing) {

        }

        @Override
        public void onError() {
            onHandleError();
        }

        @Override
        public void onFinish() {
            onHandleFinish();
        }

        @Override
        public void onComplete() {
            onHandleFinish();
        }
    };

    private void onHandleError() {
        sendNovaCodeLog(VoiceManager.class, "onHandleError");
        // The null check matters because release sets listeners to null.
        if (listeners != null && listeners.size() > 0) {
            for (OnMediaPlayerStateListener listener : listeners
            ) {
                listener.onError();
            }
        }
    }

    private void onHandleFinish() {
        sendNovaCodeLogI(VoiceManager.class, "onFinish", "");
        if (listeners != null && listeners.size() > 0) {
            for (OnMediaPlayerStateListener listener : listeners
            ) {
                // Every finish, including reset and TTS message 3, reaches listeners as
                // onComplete.
                listener.onComplete();
            }
        }
    }

    /**
     * The player is null only after release, so this only matters for reuse after release.
     */
    public void init() {
        if (mediaPlayer == null) {
            mediaPlayer = new HoraiMediaPlayer();
            mediaPlayer.setPlayerStateListener(listener);
        }
    }

    /**
     * Until message 2 arrives, a repeated call starts engine init again.
     */
    public void initTTS(Context context) {
        if (!isTTSinit) {
            BaiduTtsManager.instance().init(context, mHandler);
        }
    }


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
     * Stops nothing; it only tells every listener that playback completed.
     */
    public void reset() {
        onHandleFinish();
    }

    public void addListeners(OnMediaPlayerStateListener listener) {
        // contains keeps a listener from being added twice, so it is notified once per event.
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnMediaPlayerStateListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void playForMedia(String content, OnMediaPlayerStateListener listener) {
        if (mediaPlayer != null) {
            // The listener stays registered after this playback and hears later events until
            // removeListener is called.
            if (listeners != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            mediaPlayer.play(content);
        }

    }

    public void playForMedia(String content) {
        if (mediaPlayer != null) {
            mediaPlayer.play(content);
        }
    }

    public void playForMedia(FileDescriptor fileDescriptor) {
        if (mediaPlayer != null) {
            mediaPlayer.play(fileDescriptor);
        }

    }

    public void playForMedia(AssetFileDescriptor fileDescriptor) {
        if (mediaPlayer != null) {
            mediaPlayer.play(fileDescriptor);
        }
    }

    public void stopForMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void playForTTS(String content) {
        sendNovaCodeLogI(VoiceManager.class, "playForTTS", content);
        if (isTTSinit) {
            BaiduTtsManager.instance().speak(content);
        } else {
            sendNovaCodeLog(VoiceManager.class, "无法播放，初始化还未完成");
            // Goes through the player listener, so every registered listener gets onError
            // synchronously.
            listener.onError();
        }
    }

    public void stopForTTS() {
        BaiduTtsManager.instance().stop();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            // isTTSinit is reset only when a player existed, yet the TTS engine below is destroyed
            // in either case.
            isTTSinit = false;
            listeners = null;
        }
        BaiduTtsManager.instance().destroy();
    }

}
