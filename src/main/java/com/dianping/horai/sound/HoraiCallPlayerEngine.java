/*
 * Plays a call announcement as a sequence of short audio clips. playVoice splits the content into
 * tokens and queues the ones that have a known clip. play() sends each token to one of two
 * players: a SoundPool driven by a background Handler when its path lies in the bundled asset
 * directory, or HoraiMediaPlayer when it resolves to a downloaded voice-package file. SoundPool
 * clips chain through timed Handler messages sized from each clip's measured length, and
 * MediaPlayer clips chain through the listener's onComplete. Both paths share contentQueue,
 * content and isPlaying, and report the end or an error through the VoicePlayCallback, which must
 * be set before playVoice is called.
 */
package com.dianping.horai.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.manager.SingleBackService;
import com.dianping.horai.model.TableTypeInfo;
import com.dianping.horai.model.TableTypeInfoDao;
import com.dianping.horai.sound.broadcastplayer.HoraiMediaPlayer;
import com.dianping.horai.base.sound.broadcastplayer.OnMediaPlayerStateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.regex.Pattern;

import static com.dianping.horai.utils.CommonUtilsKt.sendNovaCodeLog;
import static com.dianping.horai.utils.CommonUtilsKt.sendNovaCodeLogI;
import static com.dianping.horai.utils.CommonUtilsKt.tableTypeInfoDao;
import com.dianping.horai.base.sound.VoicePlayCallback;
import com.dianping.horai.base.sound.PlayErrorInfo;
import com.dianping.horai.base.sound.CallPlayerEngineImp;

public class HoraiCallPlayerEngine implements CallPlayerEngineImp {

    private static final String TAG = "HoraiCallPlayerEngine";
    private static final String DEFAULT_ASSET_DIR = "video_res";
    private static final String FILE_APPEND = ".mp3";

    /**
     * Maps each spoken token to its asset file name, with the three marker tokens mapped to the
     * end, pre and space clips. playVoice also adds enabled table-type flags to this same static
     * map at runtime, each mapped to itself.
     */
    private static final HashMap<String, String> SOUND_STRING_MAPPING = new HashMap<>();

    /**
     * Marker tokens that content may carry between '!' separators. init uses the same values as
     * keys for the end, pre and space assets, so both lookups agree.
     */
    public static String APPEND_VOICE_END = "Z";
    public static String APPEND_VOICE_PRE = "*";
    public static String APPEND_VOICE_SPACE = "%";

    static {
        SOUND_STRING_MAPPING.put("0", "0.mp3");
        SOUND_STRING_MAPPING.put("1", "1.mp3");
        SOUND_STRING_MAPPING.put("2", "2.mp3");
        SOUND_STRING_MAPPING.put("3", "3.mp3");
        SOUND_STRING_MAPPING.put("4", "4.mp3");
        SOUND_STRING_MAPPING.put("5", "5.mp3");
        SOUND_STRING_MAPPING.put("6", "6.mp3");
        SOUND_STRING_MAPPING.put("7", "7.mp3");
        SOUND_STRING_MAPPING.put("8", "8.mp3");
        SOUND_STRING_MAPPING.put("9", "9.mp3");
        SOUND_STRING_MAPPING.put("A", "A.mp3");
        SOUND_STRING_MAPPING.put("B", "B.mp3");
        SOUND_STRING_MAPPING.put("C", "C.mp3");
        SOUND_STRING_MAPPING.put("D", "D.mp3");
        SOUND_STRING_MAPPING.put("E", "E.mp3");
        SOUND_STRING_MAPPING.put("F", "F.mp3");
        SOUND_STRING_MAPPING.put("G", "G.mp3");
        SOUND_STRING_MAPPING.put("H", "H.mp3");
        SOUND_STRING_MAPPING.put("I", "I.mp3");
        SOUND_STRING_MAPPING.put("K", "K.mp3");
        SOUND_STRING_MAPPING.put("V", "V.mp3");
        SOUND_STRING_MAPPING.put("甲", "甲.mp3");
        SOUND_STRING_MAPPING.put("乙", "乙.mp3");
        SOUND_STRING_MAPPING.put("丙", "丙.mp3");
        SOUND_STRING_MAPPING.put("丁", "丁.mp3");
        SOUND_STRING_MAPPING.put("戊", "戊.mp3");
        SOUND_STRING_MAPPING.put("己", "己.mp3");
        SOUND_STRING_MAPPING.put("庚", "庚.mp3");
        SOUND_STRING_MAPPING.put("辛", "辛.mp3");
        SOUND_STRING_MAPPING.put(APPEND_VOICE_END, "end.mp3");
        SOUND_STRING_MAPPING.put(APPEND_VOICE_PRE, "pre.mp3");
        SOUND_STRING_MAPPING.put(APPEND_VOICE_SPACE, "space.mp3");
    }

    // 文件映射
    private ConcurrentHashMap<String, SoundData> map = new ConcurrentHashMap<>();
    // android中播放音频
    private SoundPool pool;
    /**
     * Incremented once per finished SoundPool load, whatever its status. audioFileNum counts every
     * entry listed in the asset directory, including files that are not mp3.
     */
    private int audioFileReadyNum = 0;
    private int audioFileNum = 0;
    /**
     * Tokens still to be played for the current content. Both playback paths take them from the
     * head, and stopVoice or onFinish empties it.
     */
    private ConcurrentLinkedDeque<String> contentQueue = new ConcurrentLinkedDeque<>();
    /**
     * 0 means only the bundled assets are used; getFilePath shows how this and voiceTableStatus
     * choose the source of each clip.
     */
    private long voicePackageId = 0;
    private int voiceTableStatus = 0;
    private int defaultVoicePackageId = 0;
    // 入口依次播放的媒体文件
    private String content;
    private VoicePlayCallback voicePlayCallback;
    private Handler handler;
    /**
     * Runs the Handler that times SoundPool playback; it is started once, in init.
     */
    private HandlerThread handlerThread = new HandlerThread("call_player");
    private boolean isPlaying;
    /**
     * Shared by HoraiMediaPlayer and the Handler. onComplete either ends the content or plays the
     * next queued token, so both playback paths advance the queue the same way.
     */
    private OnMediaPlayerStateListener listener = new OnMediaPlayerStateListener() {

        @Override
        public void isPlaying(boolean flag) {
            sendNovaCodeLogI(HoraiCallPlayerEngine.class, "media listener", "isPlaying:" + flag);
            isPlaying = flag;
        }

        @Override
        public void onComplete() {
            sendNovaCodeLogI(HoraiCallPlayerEngine.class, "media listener", "onComplete contentQueue:" + HoraiInitApp.getGson().toJson(contentQueue));
            if (contentQueue.isEmpty()) {
                isPlaying = false;
                voicePlayCallback.onPlayEnd(content);
                // Cleared only after the callback, so the callback still receives the finished
                // content.
                content = "";
            } else {
                play(contentQueue.poll());
            }
        }

        @Override
        public void onError() {
            sendNovaCodeLogI(HoraiCallPlayerEngine.class, "media listener", "onError");
            isPlaying = false;
            voicePlayCallback.onPlayError(new PlayErrorInfo(-1, "error"), content);
        }

        @Override
        public void onFinish() {
            // Drops any remaining tokens and resets the playing state before reporting the end.
            if (null != contentQueue && !contentQueue.isEmpty()) {
                contentQueue.clear();
            }
            isPlaying = false;
            content = "";
            voicePlayCallback.onPlayEnd(content);
        }
    };
    private float speed = 1.0f;

    private HoraiMediaPlayer mediaPlayer = new HoraiMediaPlayer();

    /**
     * Wires the media player listener and builds a two-stream SoundPool on the music stream, using
     * the builder on API 21 and later. It then starts asset loading and the playback thread
     * through init.
     */
    public HoraiCallPlayerEngine(Context context) {
        mediaPlayer.setPlayerStateListener(listener);
        // 设置属性资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(2);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            pool = builder.build();
        } else {
            pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                audioFileReadyNum++;
            }
        });

        init();
    }

    /**
     * Assets load asynchronously on SingleBackService, while the Handler thread starts at once. A
     * playVoice that arrives before loading finishes therefore finds no SoundData for its tokens
     * and advances with zero duration.
     */
    public void init() {
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                // The class-wide lock makes asset loading run one at a time, across engine
                // instances and repeated init calls.
                synchronized (HoraiCallPlayerEngine.class) {
                    try {
                        map.clear();
                        String[] fileNames = HoraiInitApp.getApplication().getResources().getAssets().list(DEFAULT_ASSET_DIR);
                        audioFileNum = fileNames.length;
                        for (String name : fileNames) {
                            if (name.endsWith(FILE_APPEND)) {
                                AssetFileDescriptor afd = HoraiInitApp.getApplication().getAssets().openFd(DEFAULT_ASSET_DIR + "/" + name);
                                // The key is the file name without .mp3. For example, '5.mp3'
                                // becomes '5' and 'end.mp3' becomes the end marker 'Z', matching
                                // the tokens playVoice queues.
                                String flag = name.replace(".mp3", "");
                                if (flag.equalsIgnoreCase("end")) {
                                    flag = APPEND_VOICE_END;
                                } else if (flag.equalsIgnoreCase("pre")) {
                                    flag = APPEND_VOICE_PRE;
                                } else if (flag.equalsIgnoreCase("space")) {
                                    flag = APPEND_VOICE_SPACE;
                                }
                                // Stores the SoundPool sample id together with the clip length in
                                // milliseconds from getDuration. The descriptor is closed only
                                // after both have read it.
                                map.put(flag, new SoundData(name, pool.load(afd, 1), getDuration(afd)));
                                afd.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendNovaCodeLog(HoraiCallPlayerEngine.class, "SoundPool init", e);
                    }
                }
            }
        });
        handlerThread.start();
        // Handles three message codes, built by generateMessage, generateFinishMessage and
        // generateNextMessage: play a clip, finish the content, and advance to the next token.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Plays one SoundPool clip, then schedules the next step after the clip's
                    // length so that clips do not overlap.
                    case 1537:
                        listener.isPlaying(true);
                        String flag = msg.getData().getString("flag");
                        sendNovaCodeLogI(HoraiCallPlayerEngine.class, "handleMessage play", "flag:" + flag);
                        int duration = 0;
                        if (null != map) {
                            // An unknown flag leaves duration at 0, so the next step follows
                            // immediately.
                            if (map.get(flag) != null) {
                                int soundId = map.get(flag).getSoundId();
                                duration = map.get(flag).getSoundDuration();
                                // Priority 100, no loop, rate speed, as last set by setSpeed.
                                pool.play(soundId, 1, 1, 100, 0, speed);
                            }
                        }
                        // For the last token, finish after the raw duration plus 50 ms (600 ms
                        // becomes 650 ms), without the speed scaling used below.
                        if (contentQueue.isEmpty()) {
                            handler.sendMessageDelayed(generateFinishMessage(), duration + 50);
                            Log.d(TAG, "handleMessage flag: 1 " + flag + "，duration: " + (duration + 50));
                        } else {
                            // With more tokens queued, wait the duration divided by the rate: 600
                            // ms at speed 1.5 waits 400 ms.
                            handler.sendMessageDelayed(generateNextMessage(), (long) (duration / speed));
                            Log.d(TAG, "handleMessage flag: 2 " + flag + "，duration: " + (long) (duration / speed));
                        }
                        break;
                    case 1539:
                        // When the queue is empty, poll returns null, and the content ends after
                        // 50 ms instead of playing another clip.
                        String nextFlag = contentQueue.poll();
                        sendNovaCodeLogI(HoraiCallPlayerEngine.class, "handleMessage nextFlag", "nextFlag:" + nextFlag);
                        if (TextUtils.isEmpty(nextFlag)) {
                            handler.sendMessageDelayed(generateFinishMessage(), 50);
                        } else {
                            play(nextFlag);
                        }
                        break;
                    case 1538:
                        sendNovaCodeLogI(HoraiCallPlayerEngine.class, "SoundPool", "play complete：" + content);
                        // onComplete checks the queue again, so a token queued in the meantime is
                        // still played.
                        listener.onComplete();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Prepares a throwaway MediaPlayer on the same descriptor range to read the clip length in
     * milliseconds. It returns 0 if that fails, which makes the Handler move to the next token
     * without waiting.
     */
    private int getDuration(AssetFileDescriptor afd) {
        int duration = 0;
        try {
            MediaPlayer mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.prepare();
            duration = mMediaPlayer.getDuration();
            mMediaPlayer.release();
        } catch (Exception e) {
            sendNovaCodeLog(HoraiCallPlayerEngine.class, "getDuration", e);
            e.printStackTrace();
            duration = 0;
        }
        return duration;
    }

    /**
     * Returns the shared static map itself, so additions made in playVoice persist across later
     * calls and across every instance.
     */
    private Map<String, String> getWordVoiceMapping() {
        return SOUND_STRING_MAPPING;
    }

    /**
     * Expects tokens separated by '!'. An all-digit token is spoken digit by digit, so '!A!12!Z'
     * yields A, 1, 2, Z. Any other token is kept only if it is a key of the mapping, so unknown
     * tokens are dropped. Error code 2 is reported when nothing playable remains. New tokens are
     * appended after any still queued, and the head is played at once.
     */
    @Override
    public void playVoice(String content) {
        sendNovaCodeLogI(HoraiCallPlayerEngine.class, "playVoice", content);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        this.content = content;
        Map<String, String> wordVoiceMapping = getWordVoiceMapping();
        // Each enabled table type (status 1) adds its flag as a token that maps to itself; keys
        // already present are kept.
        List<TableTypeInfo> tableTypeInfos = tableTypeInfoDao().queryBuilder().where(
                TableTypeInfoDao.Properties.Status.eq(1)).build().list();
        for (TableTypeInfo typeInfo : tableTypeInfos) {
            if (!typeInfo.flag.equals("") && !wordVoiceMapping.containsKey(typeInfo.flag)) {
                wordVoiceMapping.put(typeInfo.flag, typeInfo.flag);
            }
        }
        if (wordVoiceMapping == null
                || wordVoiceMapping.isEmpty()
                || content == null
                || TextUtils.isEmpty(content)) {
            voicePlayCallback.onPlayError(new PlayErrorInfo(2, "播放参数为空"), content);
        } else {
            sendNovaCodeLogI(HoraiCallPlayerEngine.class, "playVoice", "wordVoiceMapping:" + wordVoiceMapping.size());
            String[] originContentList = content.split("!");
            List<String> realContentList = new ArrayList<>();
            for (int i = 0; i < originContentList.length; i++) {
                String indexValue = String.valueOf(originContentList[i]);
                boolean isAllNum = false;
                if (indexValue.length() > 0) {
                    // Matches an optional sign followed only by digits; a sign character is later
                    // dropped because it has no mapping.
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
                    isAllNum = pattern.matcher(indexValue).matches();
                }
                if (isAllNum) { //如果是数字
                    for (int j = 0; j < indexValue.length(); j++) {
                        String value = String.valueOf(indexValue.charAt(j));
                        if (wordVoiceMapping.containsKey(value)) {
                            realContentList.add(value);
                        }
                    }
                } else {  //其他
                    if (wordVoiceMapping.containsKey(indexValue)) {
                        realContentList.add(indexValue);
                    }
                }
            }
            sendNovaCodeLogI(HoraiCallPlayerEngine.class, "playVoice", "realContentList:" + realContentList.size());
            if (realContentList.size() == 0) {
                voicePlayCallback.onPlayError(new PlayErrorInfo(2, "播放参数为空"), content);
            } else {
                contentQueue.addAll(realContentList);
                if (contentQueue.isEmpty()) {
                    voicePlayCallback.onPlayEnd(content);
                } else {
                    play(contentQueue.poll());
                }
            }
        }
    }

    /**
     * Routes one token by its resolved path. An empty path skips to the next token after 50 ms,
     * and a path under the asset directory goes to the SoundPool Handler. Anything else goes to
     * HoraiMediaPlayer, whose listener continues the queue.
     */
    private void play(String flag) {
        if (TextUtils.isEmpty(flag)) {
            return;
        }
        sendNovaCodeLogI(HoraiCallPlayerEngine.class, "play", "flag:" + flag);
        Uri uri = getFilePath(flag);
        if (TextUtils.isEmpty(uri.getPath())) {
            // Cancels any pending timed step, so an earlier clip's schedule cannot fire on top of
            // this one.
            handler.removeCallbacksAndMessages(null);
            handler.sendMessageDelayed(generateNextMessage(), 50);
        } else if (uri.getPath().startsWith(getVoicePackageDir())) {
            handler.removeCallbacksAndMessages(null);
            handler.sendMessage(generateMessage(flag));
        } else {
            playMediaFile(uri.getPath());
        }

    }

    private Message generateMessage(String flag) {
        Message message = Message.obtain();
        message.what = 1537;
        Bundle data = new Bundle();
        data.putString("flag", flag);
        message.setData(data);
        return message;
    }

    private Message generateFinishMessage() {
        Message message = Message.obtain();
        message.what = 1538;
        return message;
    }

    private Message generateNextMessage() {
        Message message = Message.obtain();
        message.what = 1539;
        return message;
    }

    /**
     * A path with no file on disk returns without notifying the listener or the callback.
     */
    private void playMediaFile(String voicePath) {
        sendNovaCodeLogI(HoraiCallPlayerEngine.class, "playMediaFile", voicePath);
        try {
            File file = new File(voicePath);
            if (TextUtils.isEmpty(voicePath) || !file.exists()) {
                return;
            }
            // 使用mediaplayer 播放音频文件（1首）

            mediaPlayer.play(voicePath);
            listener.isPlaying(true);
        } catch (Throwable e) {
            sendNovaCodeLogI(HoraiCallPlayerEngine.class, "playMediaFile", e.getMessage());
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Plays an asset by its path through HoraiMediaPlayer; a null or zero-length descriptor goes
     * to onError instead.
     */
    private void playFd(String voicePath) {
        try {
            AssetFileDescriptor afd = HoraiInitApp.getApplication().getAssets().openFd(voicePath);
            if (afd == null || afd.getLength() == 0) {
                listener.onError();
            } else {
                mediaPlayer.play(afd);
                listener.isPlaying(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onError();
        }

    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void setPlayCallback(VoicePlayCallback voicePlayCallback) {
        this.voicePlayCallback = voicePlayCallback;
    }

    /**
     * Stops both players and empties the queue. The pool is auto-paused rather than released, so
     * it can play again.
     */
    @Override
    public void stopVoice() {
        sendNovaCodeLogI(HoraiCallPlayerEngine.class, "stopVoice", "stopVoice");
        mediaPlayer.stop();
        pool.autoPause();
        contentQueue.clear();
    }

    /**
     * Falls back to the asset directory when no package is set or when QueueVoiceUtils returns no
     * directory for it.
     */
    private String getVoiceFileDirectory() {
        String dir = "";
        if (voicePackageId != 0) {
            dir = QueueVoiceUtils.getVoiceFileDirectory(voicePackageId);
            if (TextUtils.isEmpty(dir)) {
                dir = getVoicePackageDir();
            }
        } else {
            dir = getVoicePackageDir();
        }
        return dir;
    }

    /**
     * With no package, or when voiceTableStatus is 0 for any token other than the end marker, the
     * token resolves to the bundled asset, so '5' gives video_res/5.mp3. Otherwise the package
     * file found by QueueVoiceUtils is used if it exists on disk, with the asset path as fallback.
     * An absolute package path does not start with the asset directory, so play() hands it to
     * HoraiMediaPlayer.
     */
    protected Uri getFilePath(String flagName) {
        if (voicePackageId == 0) {
            return Uri.parse(getVoicePackageDir() + File.separator + getWordVoiceMapping().get(flagName));
        } else if (voiceTableStatus == 0 && !flagName.equals(APPEND_VOICE_END)) {
            return Uri.parse(getVoicePackageDir() + File.separator + getWordVoiceMapping().get(flagName));
        } else {
            String getString = QueueVoiceUtils.findVoiceFilePath(flagName, getVoiceFileDirectory());
            if (TextUtils.isEmpty(getString)) {
                return Uri.parse(getVoicePackageDir() + File.separator + getWordVoiceMapping().get(flagName));
            } else {
                File file = new File(getString);
                if (file.exists()) {
                    return Uri.parse(file.getAbsolutePath());
                } else {
                    return Uri.parse(getVoicePackageDir() + File.separator + getWordVoiceMapping().get(flagName));
                }
            }
        }
    }

    @Override
    public long getVoicePackageId() {
        return voicePackageId;
    }

    /**
     * defaultVoicePackageId is kept only for a positive package with voiceTableStatus 0, and is
     * reset to 0 otherwise.
     */
    @Override
    public void setVoicePackageId(long voicePackageId, int voiceTableStatus, int defaultVoicePackageId) {
        this.voicePackageId = voicePackageId;
        this.voiceTableStatus = voiceTableStatus;
        if (voicePackageId > 0 && voiceTableStatus == 0) {
            this.defaultVoicePackageId = defaultVoicePackageId;
        } else {
            this.defaultVoicePackageId = 0;
        }
    }

    /**
     * Speed applies to the media player at once and to SoundPool clips from their next play. There
     * it sets the playback rate and divides the wait before the next token.
     */
    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        mediaPlayer.setSpeed(speed);
    }

    private String getVoicePackageDir() {
        return DEFAULT_ASSET_DIR;
    }

    /**
     * Frees the SoundPool and the media player.
     */
    @Override
    public void release() {
        pool.release();
        mediaPlayer.release();
    }
}
