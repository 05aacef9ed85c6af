/*
 * Turns the speech synthesizer's lifecycle callbacks into text messages on a Handler and logs each
 * one. Most events go out with the PRINT code and playback completion with SPEAK_FINISH. Progress
 * callbacks do nothing here, so subclasses can report them.
 */
package com.dianping.horai.utils.baidutts.listener;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.dianping.horai.base.utils.baidutts.control.MainHandlerConstant;

public class MessageListener implements SpeechSynthesizerListener, MainHandlerConstant {
    private static final String TAG = "MessageListener";
    /**
     * May be null, in which case messages are neither sent nor logged.
     */
    protected Handler mainHandler;

    public MessageListener(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        sendMessage("准备开始合成"+",序列号:" + utteranceId);
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData,
                                        int progress) {
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        sendMessage("合成结束回调" + ", 序列号:" + utteranceId);
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        sendMessage("播放开始回调" + ", 序列号:" + utteranceId);
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {

    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        // SPEAK_FINISH lets the handler tell finished playback apart from plain log text.
        sendMessage("播放结束回调" + ", 序列号:" + utteranceId, SPEAK_FINISH);
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        // Errors go out as PRINT messages as well, carrying the SDK's description and error code.
        sendErrorMessage("错误发生：" + error.description + "，错误编码："
                + error.code + "，序列号:" + utteranceId);
    }
    
    private void sendErrorMessage(String msg) {
        sendMessage(msg, PRINT);
    }    

    protected void sendMessage(String msg) {
        sendMessage(msg, PRINT);
    }

    protected void sendMessage(String msg, int what) {
        if(mainHandler!=null)  {
            // Message.obtain reuses a pooled message, and the appended newline lets receivers add
            // texts one per line.
            Message message = Message.obtain();
            message.what = what;
            message.obj = msg + "\n";
            mainHandler.sendMessage(message);
            Log.i(TAG, msg);
        }
    }

}
