package com.meituan.ai.speech.embedtts.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.ai.speech.embedtts.log.SPLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native embedtts library that EmbedTTS loads (the offline speech engine and its
 * voice data can't run here). Each native call of EmbedTTS lands on the method of the same name.
 * The text goes to android.speech.tts.TextToSpeech, which speaks it itself in Mandarin (the
 * language of the SDK's voices). synthesisVoice blocks, as the native call does, until the text is
 * spoken: when the speech starts it hands EmbedTTS one second of silent PCM (so the SDK's player
 * track plays along with the speech, and the app's stop reaches stop() here), when it ends the end
 * packet, or a failure with the engine's codes: -1 nothing to read, -2 inner error, -3 output
 * interrupted (stop), -4 not initialised.
 */
class EmbedTtsEngine {
    private static final String TAG = "EmbedTtsEngine";
    static final String VERSION = "android-tts";
    private static final long CREATE_TIMEOUT_MS = 10000;
    /** One second of 16 kHz 16-bit mono PCM, the SDK's output format. */
    private static final int SILENCE_BYTES = 32000;

    private final EmbedTTS owner;
    private final AtomicInteger sequence = new AtomicInteger();
    private final List<Utterance> pending = new ArrayList<>();
    private volatile TextToSpeech tts;
    /** TextToSpeech.SUCCESS or ERROR once its onInit came; null before. */
    private volatile Integer initStatus;
    private volatile Utterance current;
    private float rate = 1f;
    private float volume = 1f;

    EmbedTtsEngine(EmbedTTS owner) {
        this.owner = owner;
    }

    /** Model and voice data are the SDK's (the stand-in reads none); the speech service is bound on the main thread. */
    void initTtsEngine(byte[] model, int modelLength, byte[] voice, int voiceLength) {
        final Context context = SPLog.INSTANCE.getApplicationContext();
        final CountDownLatch created = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        onTtsInit(status);
                    }
                });
                tts.setOnUtteranceProgressListener(new Progress());
                created.countDown();
            }
        });
        try {
            created.await(CREATE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void setFilePath(String path) {
        Log.d(TAG, "engine log folder " + path);
    }

    void setVoiceName(byte[] voice, int length) {
        Log.d(TAG, "voice data " + length + " bytes (the system voice speaks)");
    }

    /** speed and power run 0..100 with 50 as the engine's normal: speed 0 reads at half rate, 100 at 1.5 times; power 50 and above is full volume. */
    void setParams(double speed, double power, double pause) {
        rate = (float) (0.5 + Math.max(0, Math.min(100, speed)) / 100);
        volume = (float) Math.max(0, Math.min(1, power / 50));
    }

    int getStatus() {
        TextToSpeech engine = tts;
        Integer status = initStatus;
        return engine != null && (status == null || status == TextToSpeech.SUCCESS) ? 0 : 1;
    }

    void stop() {
        Utterance utterance = current;
        if (utterance != null) {
            utterance.finish(-3, "输出中断");
            TextToSpeech engine = tts;
            if (engine != null) {
                engine.stop();
            }
        }
    }

    int synthesisVoice(String text) {
        long start = System.currentTimeMillis();
        Utterance utterance = new Utterance("embedtts-" + sequence.incrementAndGet(), text);
        if (text == null || TextUtils.getTrimmedLength(text) == 0) {
            utterance.finish(-1, "文本无可朗读字符");
        } else if (tts == null) {
            utterance.finish(-4, "引擎未初始化");
        } else {
            current = utterance;
            speak(utterance);
            // A spoken text takes well under a second a character; past that the speech service is gone.
            long limit = TimeUnit.SECONDS.toMillis(10 + text.length());
            if (utterance.awaitStart(limit)) {
                owner.getPcm((int) Math.max(1, System.currentTimeMillis() - start), new byte[SILENCE_BYTES], 1.0, 0, VERSION);
            }
            if (!utterance.awaitDone(limit)) {
                utterance.finish(-2, "朗读超时");
            }
            current = null;
        }
        if (utterance.code == 0) {
            int time = (int) Math.max(1, System.currentTimeMillis() - start);
            owner.getPcm(time, new byte[0], 1.0, 1, VERSION);
        } else {
            owner.onFailed(utterance.code, utterance.message, VERSION);
        }
        return utterance.code;
    }

    /** Speaks now, or once the speech service is bound: before that TextToSpeech refuses. */
    private void speak(Utterance utterance) {
        if (utterance.finished()) {
            return;
        }
        TextToSpeech engine = tts;
        engine.setLanguage(Locale.SIMPLIFIED_CHINESE);
        engine.setSpeechRate(rate);
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
        int result = engine.speak(utterance.text, TextToSpeech.QUEUE_ADD, params, utterance.id);
        if (result != TextToSpeech.SUCCESS) {
            synchronized (pending) {
                if (initStatus == null) {
                    pending.add(utterance);
                    return;
                }
            }
            utterance.finish(-2, "朗读失败");
        }
    }

    private void onTtsInit(int status) {
        List<Utterance> waiting;
        synchronized (pending) {
            initStatus = status;
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        for (Utterance utterance : waiting) {
            if (status == TextToSpeech.SUCCESS) {
                speak(utterance);
            } else {
                utterance.finish(-4, "引擎未初始化");
            }
        }
    }

    private class Progress extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {
            Utterance utterance = current;
            if (utterance != null && utterance.id.equals(utteranceId)) {
                utterance.start();
            }
        }

        @Override
        public void onDone(String utteranceId) {
            finish(utteranceId, 0, null);
        }

        @Override
        public void onError(String utteranceId) {
            finish(utteranceId, -2, "朗读失败");
        }

        @Override
        public void onError(String utteranceId, int errorCode) {
            finish(utteranceId, -2, "朗读失败 " + errorCode);
        }

        @Override
        public void onStop(String utteranceId, boolean interrupted) {
            finish(utteranceId, -3, "输出中断");
        }

        private void finish(String utteranceId, int code, String message) {
            Utterance utterance = current;
            if (utterance != null && utterance.id.equals(utteranceId)) {
                utterance.finish(code, message);
            }
        }
    }

    private static class Utterance {
        final String id;
        final String text;
        private boolean started;
        private boolean done;
        volatile int code;
        volatile String message;

        Utterance(String id, String text) {
            this.id = id;
            this.text = text;
        }

        synchronized boolean finished() {
            return done;
        }

        synchronized void start() {
            started = true;
            notifyAll();
        }

        /** The first outcome stands. */
        synchronized void finish(int code, String message) {
            if (!done) {
                this.code = code;
                this.message = message;
                done = true;
                notifyAll();
            }
        }

        /** True once the speech started while it is still going. */
        synchronized boolean awaitStart(long millis) {
            waitFor(millis, true);
            return started && !done;
        }

        synchronized boolean awaitDone(long millis) {
            waitFor(millis, false);
            return done;
        }

        private void waitFor(long millis, boolean orStart) {
            long end = System.currentTimeMillis() + millis;
            try {
                while (!done && !(orStart && started)) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        return;
                    }
                    wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                finish(-3, "输出中断");
            }
        }
    }
}
