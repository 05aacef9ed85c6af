package com.dianping.horai.utils.baidutts;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.base.utils.baidutts.control.MainHandlerConstant;
import com.dianping.horai.utils.baidutts.listener.MessageListener;

/**
 * Speech synthesis for the voice managers. No synthesis engine ships with this build: init reports
 * success to the handler (what 2), and each speak logs its text and reports start and finish
 * (what 3) through MessageListener, as an idle engine would after playing it.
 */
public class BaiduTtsManager {
    private static final String TAG = "BaiduTtsManager";
    private static volatile BaiduTtsManager instance;
    private MessageListener listener;
    private int utterance;

    public static BaiduTtsManager instance() {
        if (instance == null) {
            synchronized (BaiduTtsManager.class) {
                if (instance == null) {
                    instance = new BaiduTtsManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context, Handler handler) {
        listener = new MessageListener(handler);
        if (handler != null) {
            handler.sendEmptyMessage(MainHandlerConstant.INIT_SUCCESS);
        }
    }

    public void speak(String text) {
        if (listener == null || TextUtils.isEmpty(text)) {
            return;
        }
        String id = String.valueOf(utterance++);
        Log.i(TAG, "speak " + id + ": " + text);
        listener.onSpeechStart(id);
        listener.onSpeechFinish(id);
    }

    public void stop() {
        Log.i(TAG, "stop");
    }

    public void destroy() {
        listener = null;
    }
}
