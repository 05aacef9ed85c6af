/*
 * Speaks a call announcement by turning a '!'-separated string into a queue of sound keys and
 * playing them one after another. Keys that resolve to the bundled asset directory are played from
 * clips preloaded into a SoundPool. Messages on a dedicated handler thread time the gap before the
 * next clip. Keys that resolve to files in a downloaded voice package go to HoraiMediaPlayer
 * instead, and its listener advances the queue. contentQueue is shared by the caller's thread and
 * the handler thread, and every access locks the deque itself. setPlayCallback must be called
 * before any playback, because the listener and playVoice call voicePlayCallback without a null
 * check.
 */
package com.dianping.horai.base.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.SingleBackService;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.model.TableTypeInfoDao;
import com.dianping.horai.base.sound.broadcastplayer.HoraiMediaPlayer;
import com.dianping.horai.base.sound.broadcastplayer.OnMediaPlayerStateListener;
import com.dianping.horai.base.utils.CommonUtilsKt;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class HoraiCallPlayerEngine implements CallPlayerEngineImp {

    private static final String TAG = "HoraiCallPlayerEngine";
    /**
     * Preloaded clips keyed by asset file name without .mp3, except end, pre and space, which are
     * stored under the marker keys. init fills it on a background service, so a lookup made before
     * loading finishes finds nothing.
     */
    private ConcurrentHashMap<String, SoundData> map = new ConcurrentHashMap<>();
    private int audioFileReadyNum = 0;
    private int audioFileNum = 0;
    /**
     * Holds at most two simultaneous streams; the sample id of each loaded clip is kept in map.
     */
    private SoundPool pool;
    /**
     * Sound keys still to be played for the current content, in order.
     */
    private ArrayDeque<String> contentQueue = new ArrayDeque<>();
    /**
     * Nonzero selects a downloaded voice package, whose files getFilePath tries before the bundled
     * assets.
     */
    private long voicePackageId = 0;
    private int voiceTableStatus = 0;
    private int defaultVoicePackageId = 0;

    /**
     * Runs the handler whose messages pace SoundPool playback; it is started in init.
     */
    private HandlerThread handlerThread = new HandlerThread("call_player");
    private Handler handler;
    /**
     * Message codes: PLAY_ENGINEER plays one clip, FINISH polls and plays the next key, and
     * PLAY_COMPLETE hands over to listener.onComplete to end or continue. generateNextMessage
     * builds FINISH and generateFinishMessage builds PLAY_COMPLETE.
     */
    private static final int PLAY_ENGINEER = 0x601;
    private static final int PLAY_COMPLETE = 0x602;
    private static final int FINISH = 0x603;
    private VoicePlayCallback voicePlayCallback;
    private boolean isPlaying;
    private static final String DEFAULT_ASSET_DIR = "video_res";
    private static final String FILE_APPEND = ".mp3";
    /**
     * The announcement string passed to the last playVoice; it is reported back through
     * voicePlayCallback and reset to an empty string once playback ends.
     */
    private String content;
    /**
     * Maps a single character or word to its asset file name. getWordVoiceMapping returns this
     * static map itself, so the table-type flags that playVoice adds at runtime stay for every
     * instance.
     */
    private static final HashMap<String, String> SOUND_STRING_MAPPING = new HashMap<>();

    /**
     * Marker keys for the end, pre and space clips; init and getFilePath compare against these
     * values.
     */
    public static String APPEND_VOICE_END="Z";
    public static String APPEND_VOICE_PRE="*";
    public static String APPEND_VOICE_SPACE="%";
    static {
        SOUND_STRING_MAPPING.put("0", "0" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("1", "1" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("2", "2" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("3", "3" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("4", "4" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("5", "5" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("6", "6" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("7", "7" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("8", "8" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("9", "9" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("A", "A" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("B", "B" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("C", "C" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("D", "D" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("E", "E" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("F", "F" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("G", "G" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("H", "H" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("I", "I" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("K", "K" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("V", "V" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("甲", "jia" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("乙", "yi" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("丙", "bing" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("丁", "ding" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("戊", "wu" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("己", "ji" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("庚", "geng" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("辛", "xin" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("vip", "vip" + FILE_APPEND);
        SOUND_STRING_MAPPING.put(APPEND_VOICE_END, "end" + FILE_APPEND);
        SOUND_STRING_MAPPING.put(APPEND_VOICE_PRE, "pre" + FILE_APPEND);
        SOUND_STRING_MAPPING.put(APPEND_VOICE_SPACE, "space" + FILE_APPEND);
    }

    /**
     * Gets playback events from HoraiMediaPlayer, and through PLAY_COMPLETE from the handler, and
     * decides whether to end or to continue with the next queued key.
     */
    private OnMediaPlayerStateListener listener = new OnMediaPlayerStateListener() {
        @Override
        public void onComplete() {
            // Nothing is left in the queue, so the announcement is over: report it and reset
            // content.
            if (isContentEmpty()) {
                isPlaying = false;
                voicePlayCallback.onPlayEnd(content);
                content = "";
            } else {
                play(pollContent());
            }
        }

        @Override
        public void isPlaying(boolean isPlaying) {
            HoraiCallPlayerEngine.this.isPlaying = isPlaying;
        }

        @Override
        public void onError() {
            CommonUtilsKt.sendNovaCodeLogI(HoraiCallPlayerEngine.class, "media listener", "onError");
            isPlaying = false;
            voicePlayCallback.onPlayError(new PlayErrorInfo(-1, "error"), content);
        }

        // Clears any keys still queued, then reports the end. content is reset before the
        // callback, so onPlayEnd receives an empty string here, unlike in onComplete.
        @Override
        public void onFinish() {
            if (contentQueue != null && !isContentEmpty()) {
                synchronized (contentQueue) {
                    contentQueue.clear();
                }
            }
            isPlaying = false;
            content = "";
            voicePlayCallback.onPlayEnd(content);
        }
    };
    private float speed = 1.0f;
    private HoraiMediaPlayer mediaPlayer;


    public HoraiCallPlayerEngine(Context context) {
        mediaPlayer = new HoraiMediaPlayer();
        mediaPlayer.setPlayerStateListener(listener);
        // API 21 and above use the builder with audio attributes mapped to the music stream; older
        // releases use the constructor with the same stream and two streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pool = new android.media.SoundPool.Builder()
                    .setMaxStreams(2)
                    .setAudioAttributes(
                            new android.media.AudioAttributes.Builder()
                                    .setLegacyStreamType(AudioManager.STREAM_MUSIC).build()).build();
        } else {
            pool = new android.media.SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                audioFileReadyNum++;
            }
        });
        init();
    }

    public void init() {
        // Asset loading runs on the background service while the handler below is created at once,
        // so playVoice may run before map is filled. The class-level lock keeps two loads from
        // interleaving.
        SingleBackService.getInstance().handleEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (HoraiCallPlayerEngine.class) {
                    try {
                        map.clear();
                        String[] fileNames = AppContext.application.getResources().getAssets().list(DEFAULT_ASSET_DIR);
                        audioFileNum = fileNames.length;
                        for (int i = 0; i < fileNames.length; i++) {
                            if (fileNames[i].endsWith(FILE_APPEND)) {
                                AssetFileDescriptor fileDescriptor = AppContext.application.getAssets().openFd(DEFAULT_ASSET_DIR + "/" + fileNames[i]);
                                // Strips the extension: end.mp3 becomes end and then the
                                // APPEND_VOICE_END marker, matching the key SOUND_STRING_MAPPING
                                // uses for that file.
                                String name = fileNames[i].replace(FILE_APPEND, "");
                                if (name.equalsIgnoreCase("end")) {
                                    name = APPEND_VOICE_END;
                                } else if (name.equalsIgnoreCase("pre")) {
                                    name = APPEND_VOICE_PRE;
                                } else if (name.equalsIgnoreCase("space")) {
                                    name = APPEND_VOICE_SPACE;
                                }
                                // SoundPool loads asynchronously, so the duration is measured
                                // separately with a MediaPlayer; the handler uses it to time the
                                // gap before the next clip. The descriptor is closed only after
                                // both reads.
                                map.put(name, new SoundData(fileNames[i], pool.load(fileDescriptor, 1), getDuration(fileDescriptor)));
                                fileDescriptor.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilsKt.sendNovaCodeLog(HoraiCallPlayerEngine.class, "SoundPool init", e);
                    }
                }
            }
        });
        // The handler's looper exists only after start, so start must come before the Handler is
        // created below.
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PLAY_COMPLETE:
                        listener.onComplete();
                        break;
                    // Plays one preloaded clip at full volume on both channels, priority 100, no
                    // loop, at the current speed. A key missing from map plays nothing and leaves
                    // duration at 0, so the chain moves straight on.
                    case PLAY_ENGINEER:
                        listener.isPlaying(true);
                        String key = msg.getData().getString("flag");
                        int duration = 0;
                        if (map != null && map.get(key) != null) {
                            int id = map.get(key).getSoundId();
                            duration = map.get(key).getSoundDuration();
                            pool.play(id, 1, 1, 100, 0, speed);
                        }
                        // Schedules the next step from the clip length. With more keys queued,
                        // FINISH follows after duration divided by speed: 600 ms at speed 1.5
                        // gives 400 ms. On the last key, PLAY_COMPLETE follows after duration plus
                        // 50 ms, not scaled by speed, so 650 ms.
                        if (isContentEmpty()) {
                            handler.sendMessageDelayed(generateFinishMessage(), duration + 50);
                        } else {
                            handler.sendMessageDelayed(generateNextMessage(), (long) (duration / speed));
                        }
                        break;
                    case FINISH:
                        // An empty queue, for instance after stopVoice, ends through PLAY_COMPLETE
                        // 50 ms later instead of playing.
                        String data = pollContent();
                        if (TextUtils.isEmpty(data)) {
                            handler.sendMessageDelayed(generateFinishMessage(), 50);
                            break;
                        }
                        play(data);
                        break;
                }
            }
        };
    }

    /**
     * Returns the clip length in milliseconds by preparing a throwaway MediaPlayer on the
     * descriptor's byte range. Any failure is logged and yields 0, which makes the handler
     * schedule the following step without waiting for the clip.
     */
    private int getDuration(AssetFileDescriptor descriptor) {
        try {
            android.media.MediaPlayer player = new android.media.MediaPlayer();
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            player.prepare();
            int duration = player.getDuration();
            player.release();
            return duration;
        } catch (Exception e) {
            CommonUtilsKt.sendNovaCodeLog(HoraiCallPlayerEngine.class, "getDuration", e);
            e.printStackTrace();
        }
        return 0;
    }


    private Map<String, String> getWordVoiceMapping() {
        return SOUND_STRING_MAPPING;
    }

    /**
     * Both queue helpers lock the deque, because the handler thread and the caller of playVoice
     * touch it concurrently.
     */
    private String pollContent() {
        synchronized (contentQueue) {
            return contentQueue.poll();
        }
    }

    private boolean isContentEmpty() {
        synchronized (contentQueue) {
            return contentQueue.isEmpty();
        }
    }

    /**
     * Parses content into sound keys, queues them and starts the first; an empty string returns
     * without any callback.
     */
    @Override
    public void playVoice(String content) {
        if (TextUtils.isEmpty(content)) return;
        this.content = content;
        final Map<String, String> wordVoiceMapping = getWordVoiceMapping();
        // Adds the flag of every active table type (status 1) as a key mapped to itself, so such a
        // flag can appear as a whole piece of content.
        List<TableTypeInfo> list = CommonUtilsKt.tableTypeInfoDao().queryBuilder().where(TableTypeInfoDao.Properties.Status.eq(1)).build().list();
        for (TableTypeInfo info : list) {
            if (!info.flag.equals("")) {
                if (!wordVoiceMapping.containsKey(info.flag)) {
                    wordVoiceMapping.put(info.flag, info.flag);
                }
            }
        }
        if (null == wordVoiceMapping || wordVoiceMapping.isEmpty() || null == content || TextUtils.isEmpty(content)) {
            voicePlayCallback.onPlayError(new PlayErrorInfo(PlayErrorInfo.TYPE_PARAM_ERROR, "播放参数为空"), content);
            return;
        }
        // Each '!'-separated piece is either a number, read digit by digit, or a whole key.
        // "A!12!vip" queues A, 1, 2, vip. "-05" matches the optional-sign pattern and gives 0, 5,
        // since the sign has no mapping. A piece with no mapping is dropped.
        String[] contents = content.split("!");
        List<String> list_soundrawid = new ArrayList<>();
        for (int i = 0; i < contents.length; i++) {
            String word = String.valueOf(contents[i]);
            boolean isNumber = false;
            if (word.length() > 0) {
                String regex = "^[-\\+]?[\\d]*$";
                isNumber = Pattern.compile(regex).matcher(word).matches();
            }
            if (isNumber) {
                for (int j = 0; j < word.length(); j++) {
                    String wordj = String.valueOf(word.charAt(j));
                    if (wordVoiceMapping.containsKey(wordj)) {
                        list_soundrawid.add(wordj);
                    }
                }
            } else {
                if (wordVoiceMapping.containsKey(word))
                    list_soundrawid.add(word);
            }
        }
        // Reports a parameter error only when no piece produced a key.
        if (list_soundrawid.size() == 0) {
            voicePlayCallback.onPlayError(new PlayErrorInfo(PlayErrorInfo.TYPE_PARAM_ERROR, "播放参数为空"), content);
            return;
        }

        // Keys are appended behind any still queued, and the queue head is then played right away.
        synchronized (contentQueue) {
            contentQueue.addAll(list_soundrawid);
        }
        if (isContentEmpty()) {
            voicePlayCallback.onPlayEnd(this.content);
        } else {
            play(pollContent());
        }
    }

    /**
     * Routes one key. A path inside the bundled asset directory goes to the SoundPool through
     * PLAY_ENGINEER, any other path goes to HoraiMediaPlayer, and an empty path skips the key by
     * sending FINISH after 50 ms. Both handler branches first remove pending messages, so only one
     * step stays scheduled.
     */
    private void play(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Uri uri = getFilePath(key);
        if (TextUtils.isEmpty(uri.getPath())) {
            handler.removeCallbacksAndMessages(null);
            handler.sendMessageDelayed(generateNextMessage(), 50);
        } else if (uri.getPath().startsWith(getVoicePackageDir())) {
            handler.removeCallbacksAndMessages(null);
            handler.sendMessage(generateMessage(key));
        } else {
            playMediaFile(uri.getPath());
        }
    }

    /**
     * Carries the key in the bundle under "flag", which the PLAY_ENGINEER case reads back.
     */
    private Message generateMessage(String key) {
        Message message = Message.obtain();
        message.what = PLAY_ENGINEER;
        Bundle data = new Bundle();
        data.putString("flag", key);
        message.setData(data);
        return message;
    }

    private Message generateFinishMessage() {
        Message message = Message.obtain();
        message.what = PLAY_COMPLETE;
        return message;
    }

    private Message generateNextMessage() {
        Message message = Message.obtain();
        message.what = FINISH;
        return message;
    }

    /**
     * Plays only when the file exists; a missing file starts nothing and fires no listener
     * callback here. Any throwable is logged and reported through listener.onError.
     */
    private void playMediaFile(String fileUri) {
        try {
            File file = new File(fileUri);
            if (!TextUtils.isEmpty(fileUri) && file.exists()) {
                mediaPlayer.play(fileUri);
                listener.isPlaying(true);
            }
        } catch (Throwable e) {
            CommonUtilsKt.sendNovaCodeLogI(HoraiCallPlayerEngine.class, "playMediaFile", e.getMessage());
            e.printStackTrace();

            listener.onError();
        }
    }

    private void playFd(String fileName) {
        try {
            AssetFileDescriptor descriptor = AppContext.application.getAssets().openFd(fileName);
            if (descriptor == null || descriptor.getLength() == 0) {
                listener.onError();
                return;
            }
            mediaPlayer.play(descriptor);
            listener.isPlaying(true);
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
     * Stops both players and empties the queue. Handler messages already scheduled still run, find
     * the queue empty and end the announcement through PLAY_COMPLETE and onPlayEnd.
     */
    @Override
    public void stopVoice() {
        mediaPlayer.stop();
        pool.autoPause();
        synchronized (contentQueue) {
            contentQueue.clear();
        }
    }

    private String getVoicePackageDir() {
        return DEFAULT_ASSET_DIR;
    }

    /**
     * Uses the voice package's directory when a package is set and QueueVoiceUtils finds one for
     * it; otherwise it uses the bundled asset directory.
     */
    private String getVoiceFileDirectory(){
        if(voicePackageId != 0){
            String voiceFileDic = QueueVoiceUtils.getVoiceFileDirectory(voicePackageId);
            if(!TextUtils.isEmpty(voiceFileDic)){
                return voiceFileDic;
            }
        }
        return getVoicePackageDir();
    }

    /**
     * Prefers an existing file from the voice package, but only when a package is set and either
     * voiceTableStatus is nonzero or the key is the end marker. Otherwise it builds a path under
     * the asset directory from SOUND_STRING_MAPPING: key 5 gives video_res/5.mp3, which play
     * recognises by its prefix.
     */
    protected Uri getFilePath(String key) {
        if(voicePackageId != 0){
            if(voiceTableStatus != 0 || key.equals(APPEND_VOICE_END)){
                String voiceUrl = QueueVoiceUtils.findVoiceFilePath(key,getVoiceFileDirectory());
                if(!TextUtils.isEmpty(voiceUrl)){
                    File voiceFile = new File(voiceUrl);
                    if(voiceFile.exists()){
                        return Uri.parse(voiceFile.getAbsolutePath());
                    }
                }
            }
        }
        return Uri.parse(getVoicePackageDir() + File.separator + getWordVoiceMapping().get(key));
    }

    @Override
    public long getVoicePackageId() {
        return voicePackageId;
    }

    /**
     * Keeps defaultVoicePackageId only for a positive package id with table status 0; any other
     * combination resets it to 0.
     */
    @Override
    public void setVoicePackageId(long voicePackageId,int voiceTableStatus,int defaultVoicePackageId) {
        this.voicePackageId = voicePackageId;
        this.voiceTableStatus = voiceTableStatus;
        if(this.voicePackageId > 0 && voiceTableStatus == 0){
            this.defaultVoicePackageId = defaultVoicePackageId;
        }else{
            this.defaultVoicePackageId = 0;
        }
    }

    /**
     * The new speed applies to later SoundPool plays and gap timing, and is forwarded to the media
     * player.
     */
    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        mediaPlayer.setSpeed(speed);
    }

    @Override
    public void release() {
        pool.release();
        mediaPlayer.release();
    }
}
