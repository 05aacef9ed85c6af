/*
 * Plays a "!"-separated call phrase as a sequence of audio clips through one ExoPlayer, reporting
 * start, end and errors to an optional callback. Subclasses supply the word-to-file mapping and
 * the Uri for each word. playVoice filters the tokens against the mapping and builds media
 * sources. It then either prepares one concatenated source or, in the fastest call-speed mode,
 * queues one source per clip for the player listener to play one after another. playVoice, the
 * listener, stopVoice and onPlayError share the isPlaying flag, currentVoice and singleQueue; the
 * constructor calls onCreate, so a player exists before the first playVoice.
 */
package com.dianping.horai.sound;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.horai.constants.CommonConstants;
import com.dianping.horai.dataservice.TableDataService;
import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.model.TableTypeInfo;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.DynamicConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.regex.Pattern;
import com.dianping.horai.base.sound.VoicePlayCallback;
import com.dianping.horai.base.sound.PlayErrorInfo;
import com.dianping.horai.base.sound.HoraiRendersFactory;

/**
 * 叫号引擎，子类提供叫号语映射表与语音文件路径
 */
public abstract class AbstractSoundPlayerEngine {
    /**
     * 播放器数据源的 User-Agent
     */
    private static final String UA = "voice-player";
    private Context context;
    private static final DefaultExtractorsFactory DEFAULT_EXTRACTORS_FACTORY = new DefaultExtractorsFactory();
    protected String currentVoice;
    private SimpleExoPlayer player;
    private VoicePlayCallback voicePlayCallback;
    private boolean isPlaying;
    /**
     * Holds one single-clip source per word, used only in the fastest speed mode; playVoice fills
     * it and the STATE_ENDED handler polls it until it is empty.
     */
    private Queue<DynamicConcatenatingMediaSource> singleQueue = new LinkedBlockingDeque<>();
    private final int TYPE_INIT = -1;
    private final int TYPE_INNER = 1;
    private final int TYPE_OUTER = 2;
    private int type = TYPE_INIT;

    /**
     * The player is built here through onCreate, so playVoice and setSpeed can use it right after
     * construction.
     */
    public AbstractSoundPlayerEngine(Context context) {
        this.context = context;
        onCreate();
    }

    public void setPlayCallback(VoicePlayCallback callback) {
        this.voicePlayCallback = callback;
    }

    /**
     * 播放指定叫号语
     *
     * @param voice 以 "!" 分隔的叫号语
     */
    public void playVoice(String voice) {
        try {
            LogUtilsKt.LogClick(this, "c_f8wgd9p5", "b_q9bk74x3");
            // Clearing the queue first drops clips left from an earlier phrase, so a new call
            // replaces the old one rather than appending to it.
            singleQueue.clear();
            type = TYPE_INIT;
            isPlaying = true;
            currentVoice = voice;
            Map<String, String> wordVoiceMapping = getWordVoiceMapping();

            // Each available table type with a non-empty flag gets an entry mapping the flag to
            // itself, unless the subclass mapping already has that key, so table flags pass the
            // filter below.
            List<TableTypeInfo> tableTypeInfoList = TableDataService.getInstance().getAvailableTableList();
            for (TableTypeInfo tableTypeInfo : tableTypeInfoList) {
                if (!tableTypeInfo.flag.equals("") && !wordVoiceMapping.containsKey(tableTypeInfo.flag)) {
                    wordVoiceMapping.put(tableTypeInfo.flag, tableTypeInfo.flag);
                }
            }

            // An empty mapping or an empty phrase is reported with error code 2 and nothing is
            // prepared.
            if (wordVoiceMapping == null || wordVoiceMapping.isEmpty() || voice == null || TextUtils.isEmpty(voice)) {
                onPlayError(new PlayErrorInfo(2, "播放参数为空"));
                return;
            }
            // For example "A!12!号" splits into "A", "12" and "号".
            String[] originContentList = voice.split("!");
            //只播放叫号语映射表里有映射的语音
            List<String> realContentList = new ArrayList<>();
            for (int i = 0; i < originContentList.length; i++) {
                String indexValue = String.valueOf(originContentList[i]);
                boolean isNum = false;
                if (indexValue.length() > 0) {
                    // The pattern accepts an optional sign followed by any number of digits, so
                    // "12", "-5" and even a lone "+" count as numeric.
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
                    isNum = pattern.matcher(indexValue).matches();
                }
                if (isNum) {
                    // A numeric token is spoken digit by digit: "12" adds "1" and "2" if both are
                    // mapped, and a sign is kept only if it is itself a key.
                    for (int j = 0; j < indexValue.length(); j++) {
                        String value = String.valueOf(indexValue.charAt(j));
                        if (wordVoiceMapping.containsKey(value)) {
                            realContentList.add(value);
                        }
                    }
                } else {
                    // A non-numeric token is kept whole only if it is a key, and unmapped tokens
                    // are silently dropped.
                    if (wordVoiceMapping.containsKey(indexValue)) {
                        realContentList.add(indexValue);
                    }
                }
            }
            // If every token was dropped, the call ends with error code 2 instead of preparing an
            // empty source.
            if (realContentList.size() == 0) {
                onPlayError(new PlayErrorInfo(2, "播放参数为空"));
                return;
            }
            DynamicConcatenatingMediaSource finalMediaSource = new DynamicConcatenatingMediaSource();
            for (int i = 0; i < realContentList.size(); i++) {
                String indexValue = realContentList.get(i);
                Uri uri = getFilePath(indexValue);
                // Only Uris ending in .mp3, .m4a or .ogg become sources; a word whose Uri has any
                // other suffix is skipped without an error.
                if (uri.toString().endsWith(".mp3") || uri.toString().endsWith(".m4a")||uri.toString().endsWith(".ogg")) {
                    // Outside the fastest mode, clips are joined into one source that plays
                    // through without gaps; in the fastest mode each clip gets its own source in
                    // the queue.
                    if (ShopConfigManager.getInstance().getCallSpeedMode() != CommonConstants.Companion.getCALL_SPEED_MOST_MOSTFAST()) {
                        MediaSource mediaSources = new ExtractorMediaSource(uri, new DefaultDataSourceFactory(context, UA), DEFAULT_EXTRACTORS_FACTORY, null, null);
                        finalMediaSource.addMediaSource(mediaSources);
                    } else {
                        DynamicConcatenatingMediaSource sourceP = new DynamicConcatenatingMediaSource();
                        sourceP.addMediaSource(new ExtractorMediaSource(uri, new DefaultDataSourceFactory(context, UA), DEFAULT_EXTRACTORS_FACTORY, null, null));
                        singleQueue.add(sourceP);
                    }
                }
            }
            if (ShopConfigManager.getInstance().getCallSpeedMode() != CommonConstants.Companion.getCALL_SPEED_MOST_MOSTFAST()) {
                player.prepare(finalMediaSource);
            } else {
                // In the fastest mode only the first clip is prepared here; the listener prepares
                // the rest as each one ends.
                player.prepare(singleQueue.poll());
            }
            player.setPlayWhenReady(true);

        } catch (Exception e) {
            // Any exception while building or preparing is reported with code 3, using a fixed
            // message when the exception has none.
            String errorMsg = TextUtils.isEmpty(e.getMessage()) ? "播放异常" : e.getMessage();
            onPlayError(new PlayErrorInfo(3, errorMsg));
        }
    }

    /**
     * Called once for each kept word; the string form of the returned Uri decides by its suffix
     * whether that word is played.
     */
    protected abstract Uri getFilePath(String word);

    /**
     * 返回叫号语与语音文件的映射表
     *
     * @return 叫号语到语音文件的映射
     */
    protected abstract Map<String, String> getWordVoiceMapping();

    public void stopVoice() {
        if (player != null) {
            player.stop();
        }
        isPlaying = false;
    }

    /**
     * 资源销毁
     */
    public void onDestroy() {

    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * The speed is applied by releasing the player and building a fresh one with a new listener,
     * so any clip in progress stops; pitch stays at 1. Nothing happens if no player exists.
     */
    public void setSpeed(float speed) {
        if (player != null) {
            player.release();
            player = null;
            onCreate();
            PlaybackParameters playbackParameters = new PlaybackParameters(speed, 1);
            player.setPlaybackParameters(playbackParameters);
        }
    }

    /**
     * Each call creates a new player and replaces the field, so the old player should already be
     * released, as setSpeed does.
     */
    public void onCreate() {
        player = ExoPlayerFactory.newSimpleInstance(new HoraiRendersFactory(context), new DefaultTrackSelector());
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    // In the fastest mode each queued clip is prepared separately, so this can
                    // fire once per clip and call onPlayStart several times for one phrase.
                    case Player.STATE_READY:
                        if (voicePlayCallback != null) {
                            voicePlayCallback.onPlayStart(currentVoice);
                        }
                        break;
                    case Player.STATE_ENDED:
                        //队列中还有语音时继续逐个播放
                        if (singleQueue.size() > 0) {
                            player.prepare(singleQueue.poll());
                            player.setPlayWhenReady(true);
                        } else {
                            isPlaying = false;
                            if (voicePlayCallback != null) {
                                voicePlayCallback.onPlayEnd(currentVoice);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Player errors use code 3, falling back to a fixed message when the error or its
                // message is empty.
                String errorMsg = error == null ? "播放异常" : TextUtils.isEmpty(error.getMessage()) ? "播放异常" : error.getMessage();
                onPlayError(new PlayErrorInfo(3, errorMsg));
            }

            @Override
            public void onPositionDiscontinuity() {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });

    }

    /**
     * Shared failure path: clears the playing flag, logs the event and reports the error with the
     * phrase that failed.
     */
    private void onPlayError(PlayErrorInfo errorInfo) {
        isPlaying = false;
        LogUtilsKt.LogClick(this, "c_f8wgd9p5", "b_0qjx6yjm");
        if (voicePlayCallback != null) {
            voicePlayCallback.onPlayError(errorInfo, currentVoice);
        }
    }
}
