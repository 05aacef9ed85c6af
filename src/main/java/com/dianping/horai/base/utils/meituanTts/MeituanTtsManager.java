/*
 * Wraps the embedded TTS engine as one shared instance: init keeps the application context and the
 * caller's Handler, requests TTS permission, then builds the engine and a player and fills the
 * shared TTSConfig. Engine and playback events reach the caller only as Handler messages: what=2
 * when engine initialization completes, 3 when an utterance ends and 4 with a log string on
 * failure. speak and stop do nothing until the engine reports initialization complete, so init
 * must run first.
 */
package com.dianping.horai.base.utils.meituanTts;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.horai.base.initapplication.AppContext;
import com.meituan.ai.speech.embedtts.TTSConfig;
import com.meituan.ai.speech.embedtts.TTSManager;
import com.meituan.ai.speech.embedtts.engine.IEmbedTTSStatusListener;
import com.meituan.ai.speech.embedtts.player.TTSPlayer;
import com.meituan.ai.speech.embedtts.player.TTSPlayerCallback;
import com.meituan.uuid.GetUUID;

public class MeituanTtsManager {
    private static final String TAG = MeituanTtsManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads; instance() only returns this object.
     */
    private static volatile MeituanTtsManager instance = new MeituanTtsManager();

    //////////////////////////////////////////////////////////
    // meituan tts
    private static TTSPlayer player;
    private TTSConfig ttsConfig = new TTSConfig();
    /**
     * Set only by the initComplete callback, whatever its boolean argument is, and never reset;
     * speak and stop both return early while it is false.
     */
    private boolean mEngineInited = false;//判断离线tts是否初始化完成
    /**
     * These defaults are read only by initialTts, so changing them later has no effect until
     * initialTts runs again.
     */
    private int volume = 50;
    private int speed = 20;
    private int cacheTime = 500;
    private String voiceName = "xiaoyu";
    //////////////////////////////////////////////////////////
    private android.os.Handler handler;
    private Context context;

    private MeituanTtsManager() {
    }

    public static MeituanTtsManager instance() {
        return instance;
    }

    private void initPermission() {
        AppContext.getInstance().getAppService().requestTtsPermission(context);
    }

    public void init(Context context, android.os.Handler handler) {
        // Only the application context is kept, so this long-lived object holds no reference to
        // the Context that was passed in.
        this.context = context.getApplicationContext();
        this.handler = handler;
        initPermission();
        initialTts();
    }

    /**
     * Each call builds the engine again, installs a new status listener and replaces the static
     * player.
     */
    public void initialTts() {
        // 初始化引擎
        new TTSManager.Builder()
                .setAuthParams(AppContext.getInstance().getTTsInfo().getAppKey(), AppContext.getInstance().getTTsInfo().getSecretKey())
                .setUUID(GetUUID.getInstance().getUUID(AppContext.getApplication()))
                .setVoiceName(voiceName)
                .setLog(1, true)
                .build(AppContext.getApplication());

        TTSManager.getInstance().setEmbedTTSStatusListener(new IEmbedTTSStatusListener() {
            @Override
            public void start() {
                // 引擎开始工作
            }

            @Override
            public void complete(boolean b) {
                // 引擎工作结束
            }

            @Override
            public void initComplete(boolean b) {
                // 引擎初始化完成
                mEngineInited = true;
                // Message 2 tells the Handler the engine is ready; its obj is just a newline.
                sendMessage("", 2);
            }
        });

        player = new TTSPlayer.Builder().build();

        ttsConfig.setVolume(volume);
        ttsConfig.setSpeed(speed);
        ttsConfig.setVoiceName(voiceName);
        ttsConfig.setCacheTime(cacheTime);// 设置缓冲时间
    }

    public void speak(String text, float volume) {
        if (TextUtils.isEmpty(text) )
            return;
        if (!mEngineInited) {
            return;
        }

        // A volume outside 0..1 is ignored, so a call with 1.5 keeps whatever volume the player
        // had before.
        if (volume >= 0 && volume <= 1) {
            player.setVolume(volume);
        }

        if (player != null) {
            player.play(AppContext.getInstance().getTTsInfo().getAppKey(), text, ttsConfig, new TTSPlayerCallback() {
                @Override
                public void onReady() {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onBuffer() {
                }

                @Override
                public void onDataSynthesised(byte[] bytes, int i) {
                }

                @Override
                public void onEnd() {
                    // Sends message 3 each time an utterance finishes playing.
                    sendMessage("", 3);
                }

                @Override
                public void onStop() {

                }

                @Override
                public void onFailed(int i, String message) {
                    // Sends the engine's error code and message to the Handler as message 4.
                    sendMessage("MeituanTtsManager , speak onFailed code = " + i + " , message =" + message , 4);
                }
            });
        } else {
            sendMessage("MeituanTtsManager , speak onFailed , player == null", 4);
        }
    }

    public void stop() {
        if (!mEngineInited) {
            return;
        }

        // stop is only called while the player reports that it is playing.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
        }
    }

    /**
     * Does nothing if init has not set a Handler yet; otherwise it sends a pooled Message whose
     * obj is the log string plus a newline.
     */
    protected void sendMessage(String logStr, int what) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = logStr + "\n";
            handler.sendMessage(msg);
        }
    }
}
