/*
 * Wraps an embedded offline speech engine behind a manager that Builder validates, configures for
 * logging and stores in a static instance. Construction loads the common and per-voice model
 * assets and initializes the engine on a five-thread pool, so calls that need the engine fail or
 * do nothing until that finishes. Each request is checked on the caller's thread; a pool thread
 * then wraps the text in a single-segment task and hands it to a voice cache manager. The cache
 * manager's callbacks are routed by segment id: the playing segment goes to the play callback, and
 * other segments go to per-request callbacks kept in a map. Play requests that arrive while one is
 * active wait in a FIFO list, which performNextPlayTask drains.
 */
package com.meituan.ai.speech.embedtts;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.ai.speech.embedtts.cache.IVoiceCacheManager;
import com.meituan.ai.speech.embedtts.cache.IVoiceCacheManagerCallback;
import com.meituan.ai.speech.embedtts.cache.impl.VoiceCacheManager;
import com.meituan.ai.speech.embedtts.constant.TTSConstants;
import com.meituan.ai.speech.embedtts.custom.CustomEmbedTtsCallback;
import com.meituan.ai.speech.embedtts.engine.EmbedTTS;
import com.meituan.ai.speech.embedtts.engine.IEmbedTTSCallback;
import com.meituan.ai.speech.embedtts.engine.IEmbedTTSStatusListener;
import com.meituan.ai.speech.embedtts.errorcode.TTSErrorCode;
import com.meituan.ai.speech.embedtts.log.EmbedTtsLingxiReport;
import com.meituan.ai.speech.embedtts.log.SPLog;
import com.meituan.ai.speech.embedtts.player.TTSPlayCallback;
import com.meituan.ai.speech.embedtts.statis.StatInfo;
import com.meituan.ai.speech.embedtts.text.TextSegment;
import com.meituan.ai.speech.embedtts.utils.PermissionsUtilsKt;
import com.meituan.ai.speech.embedtts.utils.TextCheckUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

/**
 * Holds all request-routing, authentication and statistics state for one engine; each manager
 * built by Builder creates its own engine, thread pool and cache manager.
 */
@Keep
public class TTSManager {
    private static final String TAG = "TTSManager";

    /**
     * Replaced by every successful build, so it refers to the most recently built manager and is
     * null until the first build.
     */
    private static TTSManager instance;

    /**
     * Multiplied by the configured cache time divided by 1000 to give a play task's minimum cache
     * size; a cache time of 250 gives 0.25 * 16000 = 4000.
     */
    private final int PLAY_VOICE_CACHE_THRESHOLD = 16000; // 播放所需要的缓存数据阈值
    /**
     * Used the same way for synthesis-only tasks; it equals the play threshold, so both task types
     * buffer the same amount for a given cache time.
     */
    private final int COMMON_VOICE_CACHE_THRESHOLD = 16000; // 普通合成所需要的缓存数据阈值

    // 发音人名称
    private String currentVoiceName = "xiaoqi";

    /**
     * Kept so setVoiceName can read voice assets later; setVoiceName does nothing while it is
     * null.
     */
    private Context applicationContext; // 上下文
    /**
     * Routing key for cache-manager callbacks: a task whose segment id equals it is treated as the
     * active playback, and any other task as a synthesis-only request.
     */
    private String currentPlaySegmentId;

    /**
     * Play requests that arrived while another play task was performing, oldest first; only
     * performNextPlayTask takes from it, and stopPlayVoice leaves it untouched.
     */
    private List<PlayVoiceTask> playWorkList;

    private IVoiceCacheManager cacheManager;
    /**
     * Callback of the active playback; it is replaced when a new play task becomes current and is
     * not cleared by stopPlayVoice.
     */
    private TTSPlayCallback playCallback;

    /**
     * Per-request callback wrappers for synthesis-only requests, keyed by segment id and filled
     * only after the task has been appended to the cache manager.
     */
    private Map<String, CustomEmbedTtsCallback> callbacks;

    /**
     * Assigned on a pool thread during init, so it can still be null right after build returns.
     */
    private EmbedTTS embedTTS;

    /**
     * Runs engine initialization and the task-building step of every request; with five threads,
     * runnables submitted close together can run concurrently and reach the cache manager in a
     * different order than the calls were made.
     */
    private final ExecutorService performThreadPool = Executors.newFixedThreadPool(5);

    /**
     * Maps a client id to a list holding the client id, the secret and an optional token;
     * getAuthSecretKey reads index 1 and appendToken writes index 2.
     */
    private Map<String, ArrayList<String>> auths;

    /**
     * Only stored and read back through the two accessors below.
     */
    private boolean isSaveFile = false;

    /**
     * Shared by all requests of this manager; each request overwrites its key, speaker, speed,
     * volume, text and segment id, so it reflects the latest request.
     */
    private StatInfo statInfo;

    /**
     * Engine-level callback shared by the whole manager; the engine status listener reports init,
     * synthesis start and completion through it, separately from the per-request wrappers in
     * callbacks.
     */
    private final CustomEmbedTtsCallback customEmbedTtsCallback = new CustomEmbedTtsCallback();

    private TTSManager() {
    }

    // 是否保存音频文件
    public void setSaveFile(boolean isSaveFile) {
        this.isSaveFile = isSaveFile;
    }

    public boolean isSaveFile() {
        return isSaveFile;
    }

    /**
     * Returns null until a Builder has built a manager.
     */
    public static TTSManager getInstance() {
        return instance;
    }

    /**
     * 构建TTSManager对象
     */
    @Keep
    public static class Builder {
        /**
         * Empty by default, in which case setUUID keeps whatever uuid StatInfo already holds.
         */
        private String uuid = "";
        private String clientId;
        private String clientSecret;
        private String voiceName = "xiaoqi";
        private int level = 0;
        private boolean saveLogFile = false;

        public Builder setAuthParams(String clientId, String clientSecret) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder setUUID(String uuid) {
            this.uuid = uuid;
            return this;
        }

        /**
         * The level is registered in SPLog under the client id during build, and saveLogFile turns
         * on file logging as well as the permission check in build.
         */
        public Builder setLog(int level, boolean saveLogFile) {
            this.level = level;
            this.saveLogFile = saveLogFile;
            return this;
        }
        public Builder setVoiceName(String voiceName) {
            this.voiceName = voiceName;
            return this;
        }

        /**
         * Returns null, without touching any state, when credentials are missing or the voice is
         * not one of the two supported names; otherwise it configures reporting and logging before
         * it creates the manager.
         */
        public TTSManager build(Context context) {
            if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
                Log.e("[TTSManager]", "[Builder]请设置鉴权参数");
                return null;
            }
            // Precondition: voiceName must not be null, because equals is called on it.
            if (!voiceName.equals("xiaoqi") && !voiceName.equals("xiaoyu")) {
                Log.e("[TTSManager]", "[Builder]只支持限定的发音人xiaoqi和xiaoyu");
                return null;
            }
            // A missing storage permission is only logged; the build still continues with file
            // logging requested.
            if(saveLogFile) {
                if (!PermissionsUtilsKt.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Log.e("[TTSManager]", "[Builder]请设置WRITE_EXTERNAL_STORAGE权限");
                }
            }
            EmbedTtsLingxiReport.initManagerEventReport(clientId, clientSecret, voiceName);
            SPLog.INSTANCE.appendLevel(clientId, level);
            SPLog.INSTANCE.setApplicationContext(context);
            // getExternalCacheDir can return null when external storage is unavailable, and File
            // then resolves the child name on its own.
            String cachePath = new File(context.getExternalCacheDir(), "TTS_SDK_LOG").getPath();
            SPLog.INSTANCE.setPath(cachePath);
            SPLog.INSTANCE.setSaveFile(saveLogFile);
            TTSManager manager = new TTSManager();
            // init must run before appendAuthParams and setUUID, because it creates the auths map
            // and the StatInfo they write to.
            manager.init(context, voiceName);
            manager.appendAuthParams(clientId, clientSecret);
            manager.setUUID(uuid);
            TTSManager.instance = manager;
            return manager;
        }
    }

    /**
     * The engine is created on the pool while the rest of the state is created synchronously
     * below, so the returned manager already has its cache manager, maps and statistics, but its
     * engine may not be ready yet.
     */
    private void init(Context context, String voiceName) {
        this.currentVoiceName = voiceName;
        this.applicationContext = context;
        performThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Each asset read returns null when the asset cannot be read, and any voice name
                // other than xiaoyu falls back to the xiaoqi model.
                byte[] commonData = readAssets(context.getAssets(), "common.chs");
                byte[] voiceData = null;
                if (currentVoiceName.equals("xiaoqi")) {
                    voiceData = readAssets(context.getAssets(), "xiaoqi.chs");
                } else if (currentVoiceName.equals("xiaoyu")) {
                    voiceData = readAssets(context.getAssets(), "xiaoyu.chs");
                } else {
                    voiceData = readAssets(context.getAssets(), "xiaoqi.chs");
                }
                String logPath = null;
                // The engine gets a log directory only when SPLog reports that it can write logs;
                // otherwise it gets null.
                if (SPLog.INSTANCE.canWriteLog()) {
                    File cacheDir = new File(context.getExternalCacheDir(), "TTS_EMBED_LOG");
                    if (!cacheDir.exists()) cacheDir.mkdirs();
                    logPath = cacheDir.getPath();
                }
                embedTTS = new EmbedTTS();
                // Registered before embedTTS.init is called, so the engine's init and synthesis
                // events are forwarded to the shared customEmbedTtsCallback.
                embedTTS.setStatusListener(new IEmbedTTSStatusListener() {
                    @Override
                    public void initComplete(boolean success) {
                        if (customEmbedTtsCallback != null) {
                            customEmbedTtsCallback.onEngineInitComplete(embedTTS.isEngineInitSuccess(), statInfo.getEngineVersion());
                        }
                    }

                    @Override
                    public void start() {
                        if (customEmbedTtsCallback != null) {
                            customEmbedTtsCallback.onEngineSynthesiseStart();
                        }
                    }

                    @Override
                    public void complete(boolean success) {
                        if (customEmbedTtsCallback != null) {
                            customEmbedTtsCallback.onEngineSynthesiseComplete(success);
                        }
                    }
                });
                embedTTS.init(commonData, voiceData, logPath);
            }
        });

        playWorkList = new ArrayList<>();

        cacheManager = new VoiceCacheManager();
        // Every notification is routed by comparing task.segmentId with currentPlaySegmentId, and
        // tasks with a null segment id are ignored.
        cacheManager.setCallback(new IVoiceCacheManagerCallback() {
            @Override
            public void noticeTaskFailed(@NotNull TTSTask task, int code, String msg) {
                SPLog.INSTANCE.e(TAG, "任务失败\n" +
                        "segmentId=" + task.segmentId + "\n" +
                        "code=" + code + "\n" +
                        "message=" + msg);
                // A failure of the current playback reaches playCallback with the original code
                // and message; a failure of any other segment reaches its stored wrapper with the
                // cache manager's code but a fixed message.
                if (task.segmentId != null) {
                    if (task.segmentId.equals(currentPlaySegmentId)) {
                        if (playCallback != null) {
                            playCallback.onFailed(currentPlaySegmentId, code, msg);
                        }
                    } else {
                        CustomEmbedTtsCallback customEmbedTtsCallback = callbacks.get(task.segmentId);
                        if (customEmbedTtsCallback != null) {
                            customEmbedTtsCallback.onSynthesiseFailed(task.segmentId, code, "合成失败");
                        }
                    }
                }
            }

            @Override
            public void noticeTaskSetReady(@NotNull TTSTask task) {
                if (task.segmentId != null) {
                    // For playback only onVoiceReady is sent and no data is pushed here; play data
                    // is served through getVoiceData.
                    if (task.segmentId.equals(currentPlaySegmentId)) {
                        SPLog.INSTANCE.d(TAG, "数据已经满足阈值，可以开始播放了");
                        if (playCallback != null) {
                            playCallback.onVoiceReady(currentPlaySegmentId);
                        }
                    } else {
                        SPLog.INSTANCE.d(TAG, "数据已经满足阈值， 无需播放任务开始返回数据");
                        CustomEmbedTtsCallback customEmbedTtsCallback = callbacks.get(task.segmentId);
                        if (customEmbedTtsCallback != null) {
                            int bufferLen;
                            // One 4096-byte array is reused for every read, so the bytes passed to
                            // each onSynthesiseSuccess call are overwritten by the next read.
                            byte[] buffer = new byte[4096];
                            do {
                                // Reads until the length is negative: a length of 4096 or 0 is
                                // delivered and the loop continues, -1 or -2 is still delivered as
                                // success but ends the loop, and anything below -2, such as -3, is
                                // reported as a failure with that value as the code.
                                bufferLen = cacheManager.getVoiceData(task.segmentId, buffer);
                                if (bufferLen >= -2) {
                                    customEmbedTtsCallback.onSynthesiseSuccess(task.segmentId, bufferLen, buffer);
                                } else {
                                    customEmbedTtsCallback.onSynthesiseFailed(task.segmentId, bufferLen, "合成失败");
                                }
                            } while(bufferLen >= 0);
                        }
                    }
                }
            }
        });

        callbacks = new HashMap<>();

        auths = new HashMap<>();

        statInfo = new StatInfo();
        statInfo.sdkVersion = "1.1.7";
    }

    /**
     * The list has capacity three so that appendToken can later place a token at index 2; a second
     * call with the same client id replaces the earlier entry, dropping any token it held.
     */
    private void appendAuthParams(String clientId, String clientSecret) {
        ArrayList<String> array = new ArrayList<>(3);
        array.add(0, clientId);
        array.add(1, clientSecret);
        auths.put(clientId, array);
        statInfo.setAppKey(clientId);
        statInfo.setSecretKey(clientSecret);
    }

    private void setUUID(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            statInfo.setUuid(uuid);
        }
    }

    /**
     * Sizes the buffer from available() and fills it with one read; it returns null when the asset
     * cannot be opened or read.
     */
    private byte[] readAssets(AssetManager am, String filename) {
        byte[] buf = null;
        try {
            InputStream is = am.open(filename, 0);
            buf = new byte[is.available()];
            is.read(buf);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf;
    }

    /**
     * False until the pool thread has created the engine and the engine reports successful
     * initialization, so every call guarded by it fails or does nothing during that window.
     */
    public boolean checkEngineInitStatus() {
        return embedTTS != null && embedTTS.isEngineInitSuccess();
    }

    // 开始合成语音
    public void startSynthesisVoice(String voiceName) {
        // Does nothing and reports nothing when the engine is not ready.
        if (checkEngineInitStatus()){
            embedTTS.startSynthesisVoice(voiceName);
        }
    }

    // 获取语音合成状态
    public int getStatus(){
        if (checkEngineInitStatus()){
            return embedTTS.getStatus();
        }
        // -1 means the engine has not been created or has not finished initializing.
        return -1;
    }

    public void setEmbedTTSCallback(IEmbedTTSCallback callback) {
        // Silently ignored while the engine has not been created, which can be the case right
        // after build returns.
        if (embedTTS != null && callback != null) {
            embedTTS.setCallback(callback);
        }
    }

    public void setEmbedTTSStatusListener(IEmbedTTSStatusListener listener) {
        // Unlike setEmbedTTSCallback, this works before the engine exists, because it targets the
        // shared wrapper that the engine status listener calls.
        customEmbedTtsCallback.setEmbedTTSStatusListener(listener);
    }

    public StatInfo getStatInfo() {
        return statInfo;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public CustomEmbedTtsCallback getCustomEmbedTtsCallback() {
        return customEmbedTtsCallback;
    }

    /**
     * Validates and submits synthesis-only requests; checks run in the order below, and each
     * failure is reported through callback with segmentId, except a null callback, which makes the
     * call return silently.
     */
    private void translateTextToVoice(final String clientId,
                                      final String text,
                                      final String segmentId,
                                      final TTSConfig config,
                                      final CustomEmbedTtsCallback callback) {
        SPLog.INSTANCE.updateCurrentLevel(clientId);
        if (callback == null) return;
        if (TextUtils.isEmpty(text)) {
            callback.onSynthesiseFailed(segmentId, TTSErrorCode.TTS_TEXT_NULL_ERROR, "文本为空");
            return;
        }
        // Text exactly MAX_TEXT_LENGTH long is accepted, and one more character fails.
        if (text.length() > TextCheckUtils.MAX_TEXT_LENGTH) {
            callback.onSynthesiseFailed(segmentId, TTSErrorCode.TTS_TEXT_TOO_LONG_ERROR, "文本长度超过1000");
            return;
        }
        final TTSConfig taskConfig;
        // A null config is replaced by a default TTSConfig, so the voice, speed, volume and cache
        // time read below always come from an object.
        if (config == null) {
            taskConfig = new TTSConfig();
        } else {
            taskConfig = config;
        }
        if (!checkEngineInitStatus() || statInfo == null) {
            callback.onSynthesiseFailed(segmentId, TTSErrorCode.TTS_ENGINE_INIT_ERROR, "离线引擎初始化失败");
            return;
        }
        // These settings go to the single shared engine rather than to the task, on the caller's
        // thread and before the task is queued.
        setVoiceName(taskConfig.getVoiceName());
        embedTTS.setParams(taskConfig.getSpeed(), taskConfig.getVolume(), 0.0d);
        statInfo.setSpeaker(taskConfig.getVoiceName());
        statInfo.setSpeed(taskConfig.getSpeed());
        statInfo.setVolume(taskConfig.getVolume());
        // Pitch is always recorded and passed as 0.
        statInfo.setPitch(0);
        statInfo.setText(text);
        EmbedTtsLingxiReport.engineStartSynthesisEventReport(text, taskConfig.getVoiceName(),taskConfig.getSpeed(), taskConfig.getVolume(), 0);
        performThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                TextSegment textSegment = new TextSegment();
                textSegment.segmentId = segmentId;
                textSegment.text = text;
                // The textId combines the segment id with the current time; segment_u1_1000
                // submitted at 1005 gives segment_u1_1000-1005.
                textSegment.textId = segmentId + "-" + System.currentTimeMillis();
                textSegment.setIndex(0);
                List<TextSegment> textSegmentList = new ArrayList<>(1);
                textSegmentList.add(textSegment);

                TTSTask ttsTask = new TTSTask();
                ttsTask.clientId = clientId;
                ttsTask.segmentId = segmentId;
                ttsTask.texts = textSegmentList;
                ttsTask.setType(TTSConstants.TASK_TYPE_COMMON);
                // A cache time of 1500 gives (int)(1.5 * 16000) = 24000; the float product is
                // truncated toward zero.
                int cacheSize = (int) (taskConfig.getCacheTime() / 1000f * COMMON_VOICE_CACHE_THRESHOLD);
                ttsTask.setMinCacheSize(cacheSize);
                ttsTask.config = taskConfig;
                cacheManager.appendTTSTask(ttsTask);
                // The wrapper is stored only after appendTTSTask, keyed by segment id, which is
                // where noticeTaskSetReady and noticeTaskFailed look it up.
                callbacks.put(segmentId, callback);
            }
        });
    }

    // 文本转语音功能
    public void translateToVoice(String clientId, final String text, final TTSConfig config, final TTSCallback callback) {
        // Each call gets its own wrapper, stored under its segment id, so results reach the
        // callback of the request that asked for them.
        String segmentId = createSegmentId();
        EmbedTtsLingxiReport.voiceCallTranslateEventReport(clientId, segmentId, text, config);
        CustomEmbedTtsCallback customEmbedTtsCallback = new CustomEmbedTtsCallback();
        customEmbedTtsCallback.setUserTtsCallback(callback);
        // Authentication is checked only when statInfo exists; a client id without a registered
        // secret fails before the text or config is checked.
        if (statInfo != null) {
            statInfo.setAppKey(clientId);
            String secretKey = getAuthSecretKey(clientId);
            if (TextUtils.isEmpty(secretKey)) {
                customEmbedTtsCallback.onSynthesiseFailed(segmentId, TTSErrorCode.AUTH_PARAMS_ERROR, "鉴权参数缺失");
                return;
            } else {
                statInfo.setSecretKey(secretKey);
            }
        }
        translateTextToVoice(clientId, text, segmentId, config, customEmbedTtsCallback);
    }

    /**
     * 文本转语音并且播放
     */
    public void translateAndPlayVoice(String clientId, final String text, final TTSConfig config, final TTSPlayCallback callback) {
        String segmentId = createSegmentId();
        if (statInfo != null) {
            statInfo.setAppKey(clientId);
            // The secret is looked up through the static instance, which is the most recently
            // built manager and not necessarily this one.
            String secretKey = getInstance().getAuthSecretKey(clientId);
            if (TextUtils.isEmpty(secretKey)) {
                callback.onFailed(segmentId, TTSErrorCode.AUTH_PARAMS_ERROR, "鉴权参数缺失");
                return;
            } else {
                statInfo.setSecretKey(secretKey);
            }
        }
        translateAndPlayVoice(clientId, text, segmentId, config, callback);
    }

    /**
     * 生成SegmentId
     * @return SegmentId
     */
    public String createSegmentId() {
        // Combines the StatInfo uuid with the current time in milliseconds, so uuid u1 at 1000
        // gives segment_u1_1000; two calls in the same millisecond return the same id, which is
        // also recorded as the statistics segment id.
        String string = "segment_" + statInfo.getUuid() + "_" + System.currentTimeMillis();
        if (statInfo != null) {
            statInfo.setSegmentId(string);
        }
        return string;
    }

    /**
     * 文本转语音并播放
     * @param clientId 客户Id
     * @param text 文本内容
     * @param segmentId  SegmentId
     * @param config 语音配置
     * @param callback 播放回调
     */
    public void translateAndPlayVoice(String clientId, final String text, final String segmentId, final TTSConfig config,
                                      final TTSPlayCallback callback) {
        // Matches translateTextToVoice in its validation and engine settings, but failures go to
        // TTSPlayCallback.onFailed and the task is of the play type.
        SPLog.INSTANCE.updateCurrentLevel(clientId);
        if (SPLog.INSTANCE.isDebug())
            SPLog.INSTANCE.d(TAG, "\n" +
                    "clientId=" + clientId + "\n" +
                    "text=" + text + "\n" +
                    "segmentId=" + segmentId + "\n" +
                    "config=" + config + "\n" +
                    "callback=" + callback);
        if (callback == null) return;
        if (TextUtils.isEmpty(text)) {
            callback.onFailed(segmentId, TTSErrorCode.TTS_TEXT_NULL_ERROR, "文本为空");
            return;
        }
        if (text.length() > TextCheckUtils.MAX_TEXT_LENGTH) {
            callback.onFailed(segmentId, TTSErrorCode.TTS_TEXT_TOO_LONG_ERROR, "文本长度超过1000");
            return;
        }
        // The queued runnable builds the task from the segmentId argument, and a null segmentId
        // fails the task with 100102.
        final TTSConfig taskConfig;
        if (config == null) {
            taskConfig = new TTSConfig();
        } else {
            taskConfig = config;
        }
        if (!checkEngineInitStatus() || statInfo == null) {
            callback.onFailed(segmentId, TTSErrorCode.TTS_ENGINE_INIT_ERROR, "离线引擎初始化失败");
            return;
        }
        setVoiceName(taskConfig.getVoiceName());
        embedTTS.setParams(taskConfig.getSpeed(), taskConfig.getVolume(), 0.0d);
        statInfo.setSpeaker(taskConfig.getVoiceName());
        statInfo.setSpeed(taskConfig.getSpeed());
        statInfo.setVolume(taskConfig.getVolume());
        statInfo.setPitch(0);
        statInfo.setText(text);
        EmbedTtsLingxiReport.engineStartSynthesisEventReport(text, taskConfig.getVoiceName(),taskConfig.getSpeed(), taskConfig.getVolume(), 0);
        performThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (segmentId == null) {
                    callback.onFailed("", TTSErrorCode.AUDIO_PLAYER_SEGMENT_ID_ERROR, "SegmentId为空");
                    return;
                }
                TextSegment textSegment = new TextSegment();
                textSegment.segmentId = segmentId;
                textSegment.text = text;
                textSegment.textId = segmentId + "-" + System.currentTimeMillis();
                textSegment.setIndex(0);
                List<TextSegment> textSegmentList = new ArrayList<TextSegment>(1);
                textSegmentList.add(textSegment);
                TTSTask ttsTask = new TTSTask();
                ttsTask.clientId = clientId;
                ttsTask.segmentId = segmentId;
                ttsTask.texts = textSegmentList;
                ttsTask.setType(TTSConstants.TASK_TYPE_PLAY);
                // Uses the play threshold, so a cache time of 1000 gives a minimum of 16000.
                int cacheSize = (int) (taskConfig.getCacheTime() / 1000f * PLAY_VOICE_CACHE_THRESHOLD);
                ttsTask.setMinCacheSize(cacheSize);
                ttsTask.config = taskConfig;
                // Locks the same monitor as performNextPlayTask, so checking for an active play
                // task and then starting or queueing this one cannot interleave with a dequeue.
                synchronized (TTSManager.this) {
                    if (!cacheManager.hasPlayTaskPerforming()) {
                        // currentPlaySegmentId and playCallback are set before the task is
                        // appended, so any ready or failed notification for this task is already
                        // routed to playback.
                        currentPlaySegmentId = segmentId;
                        playCallback = callback;
                        cacheManager.appendPlayTTSTask(ttsTask);
                    } else {
                        // A queued request keeps its own callback and segment id and becomes
                        // current only when performNextPlayTask starts it.
                        PlayVoiceTask playVoiceTask = new PlayVoiceTask();
                        playVoiceTask.segmentId = segmentId;
                        playVoiceTask.ttsTask = ttsTask;
                        playVoiceTask.callback = callback;
                        playWorkList.add(playVoiceTask);
                    }
                }
            }
        });
    }

    private void setVoiceName(String voiceName) {
        // Skips the reload when the requested name is already current and whenever
        // currentVoiceName is empty, so a voice model is loaded only when the name changes.
        if (TextUtils.isEmpty(currentVoiceName) || currentVoiceName.equals(voiceName)) return;
        if (applicationContext == null) return;
        byte[] voiceBytes = null;
        // currentVoiceName takes the requested name even when it is neither xiaoqi nor xiaoyu, and
        // the xiaoqi model is then loaded; a later request for xiaoqi reloads that same model.
        currentVoiceName = voiceName;
        if (currentVoiceName.equals("xiaoqi")) {
            voiceBytes = readAssets(applicationContext.getAssets(), "xiaoqi.chs");
        } else if (currentVoiceName.equals("xiaoyu")) {
            voiceBytes = readAssets(applicationContext.getAssets(), "xiaoyu.chs");
        } else {
            voiceBytes = readAssets(applicationContext.getAssets(), "xiaoqi.chs");
        }
        // Precondition: the asset read succeeded, because the length of the returned array is
        // passed along.
        embedTTS.setVoiceName(voiceBytes, voiceBytes.length);
    }

    /**
     * 当前是否还有正在播放的任务
     * @return 是否有正在播放的任务
     */
    public boolean hasPlayTaskPerforming() {
        return cacheManager.hasPlayTaskPerforming();
    }

    /**
     * 执行下一个播放任务
     */
    public synchronized boolean performNextPlayTask() {
        // Starts the oldest waiting play request only when no play task is performing, and returns
        // true in that case; it returns false when playback is still busy or nothing is waiting.
        // Nothing in this class calls it, so the waiting list advances only when callers invoke
        // it.
        SPLog.INSTANCE.d(TAG, "执行下一个播放任务");
        if (!cacheManager.hasPlayTaskPerforming()) {
            if (playWorkList.size() > 0) { // 有等待任务可以执行
                PlayVoiceTask playVoiceTask = playWorkList.remove(0);
                if (!cacheManager.hasPlayTaskPerforming()) {
                    TTSTask ttsTask = playVoiceTask.ttsTask;
                    cacheManager.appendPlayTTSTask(ttsTask);
                    currentPlaySegmentId = playVoiceTask.segmentId;
                    playCallback = playVoiceTask.callback;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据appKey获取secretKey
     */
    public String getAuthSecretKey(String appKey) {
        // Returns null for an unknown client id or a list shorter than two entries; otherwise it
        // returns the secret stored at index 1.
        if (auths == null) return null;
        List<String> auth = auths.get(appKey);
        if (auth != null && auth.size() >= 2) {
            return auth.get(1);
        }
        return null;
    }

    // 追加token
    public void appendToken(String appKey, String token) {
        // Ignored for null or unregistered keys; on a two-element list add(2, ...) appends after
        // the secret, while on a list that already holds a token it inserts before the older token
        // and shifts it to index 3.
        if (appKey == null) return;
        ArrayList<String> authList = auths.get(appKey);
        if (authList == null) return;
        authList.add(2, token);
    }

    /**
     * 获取语音数据
     * @param segmentId 任务的SegmentId
     * @param buffer 语音数据
     * @return 语音数据的长度
     */
    public int getVoiceData(String segmentId, byte[] buffer) {
        // Returns -3 without consulting the cache manager when buffer is null; otherwise the
        // length comes from the cache manager's play data.
        if (buffer == null) {
            return -3;
        }
        return cacheManager.getPlayVoiceData(segmentId, buffer);
    }

    /**
     * 停止当前正在播放的任务
     */
    public void stopPlayVoice() {
        // Stopping the engine is skipped while it is not ready, but the routing key and play data
        // are cleared either way.
        if (checkEngineInitStatus()) {
            embedTTS.stop();
        }
        // Once this is cleared, later notifications for the stopped segment no longer match and go
        // to the callbacks map instead; waiting entries in playWorkList are kept.
        currentPlaySegmentId = null;
        cacheManager.clearPlayVoice();
    }

    /**
     * Holds what a queued play request needs to become current: its task, segment id and callback.
     */
    private class PlayVoiceTask {
        public TTSPlayCallback callback;
        public String segmentId;
        public TTSTask ttsTask;
    }
}
