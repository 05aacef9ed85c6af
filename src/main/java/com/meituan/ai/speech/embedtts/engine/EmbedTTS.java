/*
 * Wraps the synthesis engine and serialises requests with a ReentrantLock. init creates the
 * engine, optionally sets a file path, feeds in the model and parameter bytes and reports the
 * result to the status listener. startSynthesisVoice takes the lock and keeps holding it after it
 * returns. The lock is released only by getPcm when isEnd is 1, by onFailed, or when a newer text
 * has replaced the request. getPcm and onFailed forward to the callback without a null check, so
 * setCallback must come first.
 */
package com.meituan.ai.speech.embedtts.engine;

import android.support.annotation.Keep;
import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

@Keep
public class EmbedTTS {
    private static final String TAG = "EmbedTTS";
    private IEmbedTTSCallback callback;
    private IEmbedTTSStatusListener listener;
    public static int PCM_INDEX = 0;
    private boolean isEngineInitSuccess = false;
    private EmbedTtsEngine engine;

    public void init(byte[] modelData, byte[] paramData, String filePath) {
        // Cleared first, so a failed re-initialisation reports false even after an earlier
        // success.
        isEngineInitSuccess = false;
        if (loadLibrary()) {
            if (filePath != null) {
                setFilePath(filePath);
            }
            // modelData and paramData must be non-null, since their lengths are read here.
            initTtsEngine(modelData, modelData.length, paramData, paramData.length);
            // Set once the engine object exists and initTtsEngine returns without throwing; no
            // engine result is checked.
            isEngineInitSuccess = true;
        }
        if (listener != null) {
            listener.initComplete(isEngineInitSuccess);
        }
    }

    /**
     * Any Throwable from creating the engine, including a linkage error, is caught and turned into
     * false.
     */
    private boolean loadLibrary() {
        try {
            engine = new EmbedTtsEngine(this); // stand-in for the native library "embedtts"
            return true;
        }catch(Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    public void setCallback(IEmbedTTSCallback callback) {
        this.callback = callback;
    }

    public void setStatusListener(IEmbedTTSStatusListener listener) {
        this.listener = listener;
    }

    public boolean isEngineInitSuccess() {
        return isEngineInitSuccess;
    }

    /**
     * Called once per PCM chunk. isEnd == 1 marks the last chunk, which completes the listener and
     * releases the lock taken in startSynthesisVoice.
     */
    public void getPcm(int time, byte[] data, double rtf, int isEnd, String version) {
        Log.d(TAG, "threadid= " + Thread.currentThread().getId() + " time=" + time + " data=" + data + "  rtf=" + rtf + "  isEnd=" + isEnd + " version=" + version);
        callback.success(time, data, rtf, isEnd, version);
        if (isEnd == 1) {
            if (listener != null) {
                listener.complete(true);
            }
            lock.unlock();
        }
    }

    /**
     * A failure ends the request, so it always completes the listener with false and releases the
     * lock.
     */
    public void onFailed(int errorType, String errorMessage, String version) {
        Log.d(TAG, "[Failed]code=" + errorType + " message=" + errorMessage + " version=" + version);
        callback.failed(errorType, errorMessage, version);
        if (listener != null) {
            listener.complete(false);
        }
        lock.unlock();
    }

    public byte[] pcmData = new byte[800000];

    @Keep
    private void initTtsEngine(byte[] encrypt, int a, byte[] encrypt_key, int b) { engine.initTtsEngine(encrypt, a, encrypt_key, b); }

    @Keep
    private int synthesisVoice(String str) { return engine.synthesisVoice(str); }

    @Keep
    public int getStatus() { return engine.getStatus(); }

    @Keep
    private void setFilePath(String str) { engine.setFilePath(str); }

    @Keep
    public void stop() { engine.stop(); }

    @Keep
    public void setParams(double speed, double power, double pause) { engine.setParams(speed, power, pause); }

    @Keep
    public void setVoiceName(byte[] bytes, int a) { engine.setVoiceName(bytes, a); }

    private String currentSynthesisText = "";

    private ReentrantLock lock = new ReentrantLock();

    /**
     * The text is recorded before blocking, so requests waiting on the lock can see a newer one.
     * Example: A holds the lock, B writes "b" and waits, then C writes "c" and waits; when A's
     * request ends, B sees "c" instead of "b" and gives up, and C synthesises.
     */
    public void startSynthesisVoice(String text) {
        currentSynthesisText = text;
        lock.lock();
        if (currentSynthesisText.equals(text)) {
            if (listener != null) {
                listener.start();
            }
            // Returns still holding the lock; the next request waits until the final chunk or a
            // failure.
            synthesisVoice(text);
        } else {
            // 等待锁期间已有更新的文本请求，放弃本次合成并释放锁
            lock.unlock();
        }
    }
}
