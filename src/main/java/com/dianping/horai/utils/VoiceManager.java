/*
 * Plays local media through SoundManager and speaks text through BaiduTtsManager. Listeners
 * registered by either play call go into one shared list. onFinish or onError notifies every
 * listener in that list and then empties it. TTS requests are accepted only after the engine
 * reports through mHandler that init finished, so initTTS must be called and must complete before
 * playForTTS has any effect.
 */
package com.dianping.horai.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dianping.horai.impl.OnMediaListener;
import com.dianping.horai.sound.SoundManager;
import com.dianping.horai.utils.baidutts.BaiduTtsManager;

import java.util.ArrayList;
import java.util.List;

public class VoiceManager {

    private static volatile VoiceManager instance;
    private List<OnMediaListener> listeners = new ArrayList<>();

    private void onError() {
        if (listeners != null && !listeners.isEmpty()){
            for (OnMediaListener l : listeners){
                if (l != null){
                    l.onError();
                }
            }
            listeners.clear();
        }
    }

    /**
     * Every registered listener gets onFinish, including listeners whose own playback may still be
     * running. The list is then emptied, so each registration is reported once.
     */
    public void onFinish() {
        if (listeners != null && !listeners.isEmpty()) {
            for (OnMediaListener l : listeners){
                if (l != null){
                    l.onFinish();
                }
            }
            listeners.clear();
        }
    }

    private SoundManager soundManager;
    private boolean isTTSinit = false;

    public void init(Context pContext) {
        // A repeated init keeps the existing SoundManager and ignores the new context.
        if (soundManager == null) {
            soundManager = new SoundManager(pContext);
            soundManager.init();
        }
    }

    public void initTTS(Context pContext) {
        // Until the handler receives the init-finished message, each call starts the TTS init
        // again.
        if ( !isTTSinit) {
            BaiduTtsManager.instance().init(pContext, mHandler);
        }
    }



    public static VoiceManager getInstance() {
        if (instance == null) {
            synchronized(VoiceManager.class) {
                if (instance == null) {
                    instance = new VoiceManager();
                }
            }
        }
        return instance;
    }

    public void reset() {
        onFinish();
    }

    public void playForMedia(String pPath, OnMediaListener pListener) {
        if (soundManager != null) {
            listeners.add(pListener);
            // The listener is both stored here and passed on to SoundManager.
            soundManager.playMedia(pPath, pListener);
        }
    }



    public void stopForMedia() {
        if (soundManager != null) {
            soundManager.stopMedia();
        }
    }

    public void playForTTS(String pPath, OnMediaListener pOutPutListener) {
        // Before TTS init completes, the request is dropped and the listener is neither added nor
        // ever called.
        if (isTTSinit) {
            listeners.add(pOutPutListener);
            BaiduTtsManager.instance().speak(pPath);
        }
    }



    public void stopForTTS() {
        BaiduTtsManager.instance().stop();
    }

    public void release() {
        if (soundManager != null) {
            soundManager.release();
            soundManager = null;
            // Resetting the flag means initTTS must complete again before playForTTS works. The
            // listeners are cleared without being notified.
            isTTSinit = false;
            listeners.clear();
        }
        BaiduTtsManager.instance().destroy();
    }

    // Receives TTS engine events: 2 = init finished, 3 = speak finished, 4 = speak error
    private  Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arrive on the thread whose Looper the Handler captured, which is the thread
            // that first called getInstance.
            int what = msg.what;
            switch (what) {
                case 3:
                    onFinish();
                    break;
                case 4:
                    onError();
                    break;
                case 2:
                    isTTSinit = true;
                    break;
                default:
                    break;
            }
        }

    };
}
