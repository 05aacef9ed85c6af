/*
 * Plays offline text-to-speech as 16 kHz mono 16-bit PCM through one streaming AudioTrack, which
 * the Builder creates for a chosen stream type. play() reports the call, attaches the caller's
 * callback to the manager's shared CustomEmbedTtsCallback, checks for an auth secret and hands off
 * to realPlay. realPlay either starts synthesis through TTSManager or, while another play task is
 * running, queues the request for playNextText(). On each voice-ready event a worker thread pulls
 * chunks with getVoiceData and writes them to the track until a read returns a negative code.
 * stop() and pause() interrupt that thread; stop() also releases a playing track, and the next
 * realPlay rebuilds it through initPlayer.
 */
package com.meituan.ai.speech.embedtts.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.meituan.ai.speech.embedtts.TTSConfig;
import com.meituan.ai.speech.embedtts.TTSManager;
import com.meituan.ai.speech.embedtts.custom.CustomEmbedTtsCallback;
import com.meituan.ai.speech.embedtts.errorcode.TTSErrorCode;
import com.meituan.ai.speech.embedtts.log.EmbedTtsLingxiReport;
import com.meituan.ai.speech.embedtts.log.SPLog;
import com.meituan.ai.speech.embedtts.statis.StatInfo;
import com.meituan.ai.speech.embedtts.utils.TextCheckUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class TTSPlayer {

    /**
     * Collects the stream type, defaulting to STREAM_MUSIC; build() creates the AudioTrack at once
     * through initPlayer, so a creation failure leaves trackPlayer null with no callback yet to
     * report it.
     */
    @Keep
    public static class Builder {
        private int AudioSourceType = AudioManager.STREAM_MUSIC;

        public Builder setAudioSource(int audioSource) {
            AudioSourceType = audioSource;
            return this;
        }

        public TTSPlayer build() {
            TTSPlayer speechPlayer = new TTSPlayer();
            speechPlayer.initPlayer(AudioSourceType);
            return speechPlayer;
        }
    }

    /**
     * Engine status codes compared with TTSManager.getStatus() in getTtsStatus() and stop().
     */
    @Keep
    public static class Status {
        public static final int ENGINE_CAN_TTS = 0; //说明引擎可以tts
        public static final int ENGINE_NO_TTS = 1;  //说明引擎不能tts
        public static final int ENGINE_NO_INIT = -1; //说明引擎没有初始化，不能tts
    }

    private static final String TAG = "TTSPlayer";
    /**
     * Limit for bufferRequestCount, checked in onVoiceReady; the counter grows by one on each -1
     * read and returns to zero on data, end of data or a read error.
     */
    private static final int BUFFER_MAX_COUNT = 20;
    /**
     * 是否释放了player对应的资源
     * <p>
     * 默认是未释放的状态
     */
    private final AtomicBoolean isReleasePlayer = new AtomicBoolean(false);
    /**
     * 内部的AudioTrack播放器
     */
    private AudioTrack trackPlayer;
    /**
     * Size of the AudioTrack buffer and of every chunk the play thread reads; stop() sets it to 0
     * after releasing the track and initPlayer computes it again.
     */
    private int bufSize;
    /**
     * Kept so realPlay can rebuild the track with the same stream type after stop() released it.
     */
    private int audioSource;
    /**
     * Latest reading thread; stop() and pause() interrupt it, and the read loop tests this field's
     * interrupt flag after each pass.
     */
    private Thread playThread;
    /**
     * 标记第一次获取buffer的时间
     */
    private long firstRequestPlayDataTime = -1;

    /**
     * Segment now playing, copied from nextSegmentId when realPlay starts synthesis; stop() sets
     * it to null, after which resume() starts no thread because createPlayThread returns on a null
     * id.
     */
    private String currentSegmentId;

    /**
     * 即将执行的分句的segmentId
     */
    private String nextSegmentId;

    /**
     * 正在播放的回调
     */
    private CustomEmbedTtsCallback currentCallback;
    /**
     * 下一个要播放的分句
     */
    private final List<PlayTask> nextTaskList = new ArrayList<>();
    /**
     * 缓冲数据等待的请求执行次数，每一次循环请求都会增加
     * 在中途只要获取数据就会清空
     * 达到请求数即为停止
     */
    private final AtomicInteger bufferRequestCount = new AtomicInteger(0);

    /**
     * 是否需要手动暂停播放
     */
    private final AtomicBoolean isPausing = new AtomicBoolean(false);

    /**
     * Private, so instances come only from Builder, which also creates the track.
     */
    private TTSPlayer() {

    }

    /**
     * On IllegalArgumentException trackPlayer keeps its previous value, which is null on the first
     * call, and isReleasePlayer is not reset, so checkAudioTrackInit stays false.
     */
    protected void initPlayer(int audioSource) {
        this.audioSource = audioSource;
        // 获取缓冲区大小
        bufSize = AudioTrack.getMinBufferSize(16000
                , AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        // getMinBufferSize returns a negative error code when the format is unsupported or the
        // query fails; the fallback of 6400 bytes is 200 ms of audio at 16000 samples/s × 2 bytes.
        if (bufSize == AudioTrack.ERROR_BAD_VALUE || bufSize == AudioTrack.ERROR) {
            bufSize = 3200 * 2;
        }

        try {
            // 创建AudioTrack
            trackPlayer = new AudioTrack(audioSource,
                    16000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
            // Marks the new track live, so checkAudioTrackInit passes again after stop() released
            // the previous one.
            isReleasePlayer.set(false);

        } catch (IllegalArgumentException e) {
            if (currentCallback != null) {
                currentCallback.onPlayFailed(TTSErrorCode.AUDIO_PLAYER_INIT_ERROR, "AudioTrack初始化ERROR");
            }
        }
    }

    /**
     * The segment id is assigned before any check, so a request that realPlay queues keeps the id
     * it got here.
     */
    public void play(String appKey, String text, TTSConfig config, TTSPlayerCallback callback) {
        nextSegmentId = TTSManager.getInstance().createSegmentId();

        EmbedTtsLingxiReport.playerCallPlayEventReport(appKey, nextSegmentId, text, config);

        // This local shadows the currentCallback field; it becomes the field only when realPlay
        // runs the request at once.
        CustomEmbedTtsCallback currentCallback = TTSManager.getInstance().getCustomEmbedTtsCallback();
        if (currentCallback != null) {
            currentCallback.setUserTtsPlayerCallback(callback);
        }

        // The auth check runs only when the manager has StatInfo; an empty secret ends the request
        // before synthesis or queueing.
        StatInfo statInfo = TTSManager.getInstance().getStatInfo();
        if (statInfo != null) {
            statInfo.setAppKey(appKey);

            String secret = TTSManager.getInstance().getAuthSecretKey(appKey);
            if (TextUtils.isEmpty(secret)) {
                currentCallback.onPlayFailed(TTSErrorCode.AUTH_PARAMS_ERROR, "鉴权参数缺失");
                return;
            } else {
                statInfo.setSecretKey(secret);
            }
        }

        realPlay(appKey, text, config, currentCallback);
    }

    /**
     * Runs the request now only when TTSManager reports no play task performing; otherwise it is
     * queued with its segment id and callback, to be run later by playNextText().
     */
    private void realPlay(String appKey, String text, TTSConfig config, CustomEmbedTtsCallback tempCustomEmbedTTSCallback) {
        if (!TTSManager.getInstance().hasPlayTaskPerforming()) {
            // The field callback and segment id change only on this branch, so queueing a request
            // leaves the one playing untouched.
            this.currentCallback = tempCustomEmbedTTSCallback;
            this.currentSegmentId = nextSegmentId;
            if (TextUtils.isEmpty(text)) {
                this.currentCallback.onPlayFailed(TTSErrorCode.TTS_TEXT_NULL_ERROR, "文本为空");
                return;
            }

            // Length is counted in UTF-16 chars, so text exactly MAX_TEXT_LENGTH long is accepted.
            if (text.length() > TextCheckUtils.MAX_TEXT_LENGTH) {
                this.currentCallback.onPlayFailed(TTSErrorCode.TTS_TEXT_TOO_LONG_ERROR, "文本长度超过1000");
                return;
            }

            // A track that was released or never built is rebuilt here; only a null track counts
            // as failure.
            if(!checkAudioTrackInit()){
                initPlayer(audioSource);
                if(trackPlayer == null){
                    this.currentCallback.onPlayFailed(TTSErrorCode.AUDIO_PLAYER_INIT_ERROR, "AudioTrack初始化失败");
                    return;
                }
            }

            this.currentCallback.onPlayReady();
            TTSManager.getInstance().translateAndPlayVoice(appKey, text, currentSegmentId,
                    config, new TTSPlayCallback() {
                        @Override
                        public void onVoiceReady(String segmentId) {
                            // Records only the first ready time; stop() resets it to -1.
                            if (firstRequestPlayDataTime == -1) {
                                firstRequestPlayDataTime = System.currentTimeMillis();
                            }

                            // After 20 buffering reads with no data in between, the next ready
                            // event stops playback and reports a buffer error instead of starting
                            // a thread; e.g. the counter reaches 20 and 20 ≥ 20 triggers the stop.
                            if (bufferRequestCount.get() >= BUFFER_MAX_COUNT) {
                                SPLog.INSTANCE.e(TAG, "缓冲重试次数超过最大值，已经重试次数=" + bufferRequestCount);
                                stop();

                                if (currentCallback != null) {
                                    currentCallback.onPlayFailed(TTSErrorCode.AUDIO_PLAYER_BUFFER_ERROR, "设置的segmentId不同于正在播放的");
                                }
                                return;
                            }

                            if (checkAudioTrackInit()) {
                                // Each ready event starts a new reading thread for the reported
                                // segment, using the field callback as it is at that moment.
                                createPlayThread(segmentId, currentCallback);

                            } else {
                                SPLog.INSTANCE.e(TAG, "TrackPlayer没有被成功初始化，不能使用");
                                if (currentCallback != null) {
                                    currentCallback.onPlayFailed(TTSErrorCode.AUDIO_PLAYER_INIT_ERROR, "AudioTrack初始化失败");
                                }
                            }
                        }

                        @Override
                        public void onFailed(String segmentId, int code, String message) {
                            SPLog.INSTANCE.e(TAG, "TTSPlayer---失败 segmentId=" + segmentId + "  code=" + code + "   message=" + message);
                            // An engine output interrupt is reported without stopping the track;
                            // every other engine failure stops playback first.
                            if (code != TTSErrorCode.TTS_ENGINE_OUTPUT_INTERRUPT) {
                                stop();
                            }

                            if (currentCallback != null) {
                                currentCallback.onPlayFailed(code, message);
                            }
                        }
                    });
        } else {
            PlayTask playTask = new PlayTask();
            playTask.appKey = appKey;
            playTask.config = config;
            playTask.text = text;
            playTask.callback = tempCustomEmbedTTSCallback;
            playTask.segmentId = nextSegmentId;
            nextTaskList.add(playTask);
        }
    }

    /**
     * A null segment id, as after stop(), or a null callback starts no thread.
     */
    private void createPlayThread(final String segmentId, final CustomEmbedTtsCallback embedTTSCallback) {
        if (segmentId == null || embedTTSCallback == null) {
            return;
        }
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (SPLog.INSTANCE.isDebug()) {
                    SPLog.INSTANCE.d(TAG, "启动新线程读取TTS语音数据 thread=" + Thread.currentThread().getName());
                }

                if (checkAudioTrackInit()) {
                    try {
                        // play() on a paused track continues it, so this path serves both the
                        // first start and resume().
                        trackPlayer.play();
                    } catch (IllegalStateException e) {
                        SPLog.INSTANCE.e(TAG, "AudioTrack play失败:" + e.getMessage());
                        if (embedTTSCallback != null) {
                            embedTTSCallback.onPlayFailed(TTSErrorCode.AUDIO_PLAYER_PLAY_ERROR, "AudioTrack play失败");
                        }
                        return;
                    }

                    if (embedTTSCallback != null) {
                        embedTTSCallback.onPlayBuffer();
                    }

                    // One buffer is reused for every read; a non-negative result is the number of
                    // bytes to write from its start.
                    byte[] buffer = new byte[bufSize];

                    int readSize = 0;
                    boolean isStart = true;
                    do {
                        // Codes seen here: 0 or more is data, -1 still buffering, -2 all data
                        // read, -3 read error; any negative value ends the loop, and other
                        // negatives end it without a callback.
                        readSize = TTSManager.getInstance().getVoiceData(segmentId, buffer);
                        SPLog.INSTANCE.d(TAG, "读取语音数据的长度=" + readSize + " buffer_size=" + buffer.length);
                        // A zero-length read still counts as data: it resets the counter and the
                        // loop reads again.
                        if (readSize >= 0) {
                            // 将等待缓冲重试次数清零
                            bufferRequestCount.set(0);

                            // Once stop() has released the track, data still read is dropped
                            // without writing.
                            if (!isReleasePlayer.get()) {
                                // onPlayStart fires once per thread, so a thread started by
                                // resume() reports it again.
                                if (isStart && embedTTSCallback != null) {
                                    embedTTSCallback.onPlayStart();
                                    isStart = false;
                                }
                                if (checkAudioTrackInit()) {
                                    try {
                                        // In stream mode this write blocks until the bytes are
                                        // queued, which paces the loop to playback; error codes
                                        // are reported but reading goes on.
                                        int writeCode = trackPlayer.write(buffer, 0, readSize);
                                        switch (writeCode) {
                                            case AudioTrack.ERROR_INVALID_OPERATION:
                                            case AudioTrack.ERROR_BAD_VALUE:
                                            case AudioTrack.ERROR_DEAD_OBJECT:
                                                if (embedTTSCallback != null) {
                                                    embedTTSCallback.onPlayFailed(TTSErrorCode.AUDIO_PLAYER_PLAY_ERROR, "write method error code = " + writeCode);
                                                }
                                                break;
                                            default:
                                        }
                                    } catch (IllegalStateException e) {
                                        SPLog.INSTANCE.e(TAG, "AudioTrack write失败:" + e.getMessage());
                                        if (embedTTSCallback != null) {
                                            embedTTSCallback.onPlayFailed(TTSErrorCode.AUDIO_PLAYER_PLAY_ERROR, "AudioTrack write失败");
                                        }

                                    }
                                } else {
                                    SPLog.INSTANCE.e(TAG, "TrackPlayer没有被成功初始化，不能播放");
                                    if (embedTTSCallback != null) {
                                        embedTTSCallback.onPlayFailed(TTSErrorCode.AUDIO_PLAYER_INIT_ERROR, "AudioTrack初始化失败，不能播放");
                                    }
                                }
                            }

                        } else if (readSize == -1) {
                            SPLog.INSTANCE.d(TAG, "开始缓冲语音数据");
                            // Counts one more buffering wait; the loop then ends because -1 is
                            // negative, and the next onVoiceReady compares the total with
                            // BUFFER_MAX_COUNT.
                            bufferRequestCount.set(bufferRequestCount.get() + 1);
                            if (embedTTSCallback != null) {
                                embedTTSCallback.onPlayBuffer();
                            }
                        } else if (readSize == -2) {
                            SPLog.INSTANCE.d(TAG, "读取完全部的语音数据");
                            // 将等待缓冲重试次数清零
                            bufferRequestCount.set(0);
                            // stop() runs on this thread, so it interrupts itself and, while the
                            // track is playing, releases it before onPlayEnd is reported.
                            stop();
                            if (embedTTSCallback != null) {
                                embedTTSCallback.onPlayEnd();
                            }
                        } else if (readSize == -3) {
                            SPLog.INSTANCE.e(TAG, "读取出错");

                            // 将等待缓冲重试次数清零
                            bufferRequestCount.set(0);
                            stop();

                            if (embedTTSCallback != null) {
                                embedTTSCallback.onPlayFailed(TTSErrorCode.AUDIO_PLAYER_SEGMENT_ID_ERROR, "设置的segmentId不同于正在播放的");
                            }
                        }

                    } while (readSize >= 0 && !playThread.isInterrupted());

                } else {
                    SPLog.INSTANCE.e(TAG, "TrackPlayer没有被成功初始化，不能使用");
                    if (embedTTSCallback != null) {
                        embedTTSCallback.onPlayFailed(TTSErrorCode.AUDIO_PLAYER_INIT_ERROR, "AudioTrack初始化失败");
                    }
                }
            }
        });

        playThread.start();
    }

    /**
     * Only a playing, initialized track is interrupted, stopped and released; the manager's
     * stopPlayVoice runs in every case, and the result depends only on engine status.
     */
    public boolean stop() {
        EmbedTtsLingxiReport.playerCallStopEventReport();
        SPLog.INSTANCE.d(TAG, "stop()停止播放");

        boolean isPlaying = isPlaying();
        if (isPlaying && trackPlayer.getState() == AudioTrack.STATE_INITIALIZED) {

            if (playThread != null && playThread.isAlive()) {
                playThread.interrupt();
            }

            if (currentCallback != null) {
                currentCallback.onPlayStop();
            }
            currentSegmentId = null;
            firstRequestPlayDataTime = -1;

            // The flag makes the release happen once; until initPlayer builds a new track,
            // checkAudioTrackInit fails and reads write nothing.
            if (!isReleasePlayer.get()) {
                isReleasePlayer.set(true);
                try {
                    trackPlayer.stop();
                    trackPlayer.release();
                } catch (IllegalStateException e) {
                    if (currentCallback != null) {
                        currentCallback.onPlayFailed(TTSErrorCode.AUDIO_PLAYER_STOP_ERROR, "AudioTrack stop失败");
                    }
                }
                bufSize = 0;
            }
        }

        TTSManager.getInstance().stopPlayVoice();

        boolean isSuccess;
        // An uninitialized engine returns true; an initialized engine returns false only when its
        // status is ENGINE_NO_TTS.
        if (TTSManager.getInstance().checkEngineInitStatus()) {
            isSuccess = TTSManager.getInstance().getStatus() != Status.ENGINE_NO_TTS;
        } else {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * 判断当前设备是否支持离线tts，主要是判断引擎是否被加载成功并且设备平台支持tts功能
     */
    public int getTtsStatus() {
        if (!TTSManager.getInstance().checkEngineInitStatus()) {
            return Status.ENGINE_NO_INIT;
        } else {
            // Any status other than ENGINE_CAN_TTS, including unknown values, maps to
            // ENGINE_NO_TTS.
            if (TTSManager.getInstance().getStatus() == Status.ENGINE_CAN_TTS) {
                // 引擎加载成功并且支持tts
                return Status.ENGINE_CAN_TTS;
            } else {
                // 引擎加载成功，但是设备平台不支持tts
                return Status.ENGINE_NO_TTS;
            }
        }
    }

    /**
     * Interrupts the reading thread and pauses the track but keeps currentSegmentId, so resume()
     * can start a new thread on the same segment; when nothing is playing only the flag and report
     * change.
     */
    public void pause() {
        EmbedTtsLingxiReport.playerCallPauseEventReport();
        isPausing.set(true);
        boolean isPlaying = isPlaying();

        if (SPLog.INSTANCE.isDebug()) {
            if (trackPlayer != null) {
                SPLog.INSTANCE.d(TAG, "pause()暂停播放\nisPlaying=" + isPlaying
                        + "\nis_state_init=" + (trackPlayer.getState() == AudioTrack.STATE_INITIALIZED)
                        + "\nisReleasePlayer=" + isReleasePlayer);
            } else {
                SPLog.INSTANCE.d(TAG, "pause()暂停播放\nisPlaying=" + isPlaying
                        + "\nplayer= null" + "\nisReleasePlayer=" + isReleasePlayer);
            }
        }

        if (isPlaying) {
            if (playThread != null && playThread.isAlive()) {
                playThread.interrupt();
            }

            try {
                trackPlayer.pause();
            } catch (IllegalStateException e) {
                if (currentCallback != null) {
                    currentCallback.onPlayFailed(TTSErrorCode.AUDIO_PLAYER_PAUSE_ERROR, "AudioTrack pause失败");
                }
            }
        }

    }

    /**
     * Starts a new reading thread when the track is paused or not playing; that thread's play()
     * call continues a paused track.
     */
    public void resume() {
        EmbedTtsLingxiReport.playerCallResumeEventReport();
        isPausing.set(false);
        SPLog.INSTANCE.d(TAG, "resume()恢复播放");
        if (isPaused() || !isPlaying()) {
            createPlayThread(currentSegmentId, currentCallback);
        }
    }

    /**
     * Returns the live track itself, which may be null or already released after stop().
     */
    public AudioTrack getTrackPlayer() {
        return trackPlayer;
    }

    /**
     * 设置player的音量（0~1）
     */
    public void setVolume(float volume) {
        // Works only on API 21 and up with a live track; otherwise the call does nothing. Values
        // outside [0,1] such as 1.5 are reported and ignored, while 0 and 1 are accepted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (checkAudioTrackInit()) {
                if (volume < 0 || volume > 1) {
                    if (currentCallback != null) {
                        currentCallback.onPlayFailed(TTSErrorCode.AUDIO_PLAYER_SET_VOLUME_ERROR, "音量的范围[0,1]");
                    }
                    return;
                }
                trackPlayer.setVolume(volume);
            }
        }
    }

    /**
     * 设置player的语速
     *
     * @param speed 语速值（注意，语速值必须大于0）
     */
    public void setSpeed(float speed) {
        // Needs API 23 for playback params and affects only the current track; a track rebuilt by
        // initPlayer starts again at default speed and volume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkAudioTrackInit()) {
                if (speed <= 0) {
                    if (currentCallback != null) {
                        currentCallback.onPlayFailed(TTSErrorCode.AUDIO_PLAYER_SET_SPEED_ERROR, "语速值必须大于0");
                    }
                    return;
                }
                trackPlayer.setPlaybackParams(trackPlayer.getPlaybackParams().setSpeed(speed));
            }
        }
    }

    /**
     * 执行下一分句文本的语音合成
     */
    public boolean playNextText() {
        // Runs the oldest queued request only when no task is performing, and restores its id into
        // nextSegmentId so realPlay uses the id from its play() call. Returns false when busy or
        // the queue is empty; if realPlay then finds a task running, the request goes back to the
        // end of the queue.
        if (!TTSManager.getInstance().hasPlayTaskPerforming() && nextTaskList.size() != 0) {
            PlayTask nextTask = nextTaskList.remove(0);
            nextSegmentId = nextTask.segmentId;
            realPlay(nextTask.appKey, nextTask.text, nextTask.config, nextTask.callback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * One deferred play() request, kept in first-in, first-out order in nextTaskList.
     */
    @Keep
    private class PlayTask {
        String appKey;
        String text;
        TTSConfig config;
        CustomEmbedTtsCallback callback;
        String segmentId;
    }

    /**
     * A usable track is created, initialized by the platform and not released by stop(); every
     * playback query and write depends on this.
     */
    private boolean checkAudioTrackInit() {
        return trackPlayer != null && trackPlayer.getState() == AudioTrack.STATE_INITIALIZED && !isReleasePlayer.get();
    }

    /**
     * A missing or released track reads as neither playing, paused nor stopped.
     */
    public boolean isPlaying() {
        boolean bRet = false;
        if (checkAudioTrackInit()) {
            bRet = trackPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
        }
        return bRet;
    }

    public boolean isPaused() {
        boolean bRet = false;
        if (checkAudioTrackInit()) {
            bRet = trackPlayer.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
        }
        return bRet;
    }

    public boolean isStopped() {
        boolean bRet = false;
        if (checkAudioTrackInit()) {
            bRet = trackPlayer.getPlayState() == AudioTrack.PLAYSTATE_STOPPED;
        }
        return bRet;
    }
}
