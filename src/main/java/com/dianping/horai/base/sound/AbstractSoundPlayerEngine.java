/*
 * Turns a "!"-separated voice string into a run of audio clips and plays them on one ExoPlayer.
 * playVoice checks each token against the word mapping the subclass supplies, adds the flags of
 * available tables to that mapping, and resolves each key to a file through getFilePath. In
 * most-fast call speed mode it queues one source per clip; otherwise it prepares one concatenated
 * source. The listener built in onCreate takes the next queued clip when playback ends and reports
 * start, end and errors to the VoicePlayCallback with currentVoice. The playing flag, the queue
 * and the player are shared by playVoice, stopVoice, setSpeed and that listener.
 */
package com.dianping.horai.base.sound;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.horai.base.constants.CommonConstants;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.TableTypeInfo;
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

public abstract class AbstractSoundPlayerEngine {
    /**
     * User agent passed to each DefaultDataSourceFactory built for a clip.
     */
    private static final String UA = "voice-player";
    /**
     * One extractors factory shared by every clip source; it makes fresh extractors for each
     * source.
     */
    private static final DefaultExtractorsFactory DEFAULT_EXTRACTORS_FACTORY = new DefaultExtractorsFactory();
    /**
     * Replaced as a whole by onCreate, including when setSpeed rebuilds it.
     */
    private SimpleExoPlayer player;

    private Context context;

    private VoicePlayCallback voicePlayCallback;

    /**
     * Clips still waiting to play in most-fast mode; playVoice fills it and the end-of-playback
     * handler polls one at a time.
     */
    private Queue<DynamicConcatenatingMediaSource> singleQueue = new LinkedBlockingDeque<>();
    /**
     * Voice string from the latest playVoice, passed back in every callback.
     */
    protected String currentVoice;
    /**
     * Set true by playVoice and false on stop, on error, or when the last clip ends.
     */
    private boolean isPlaying;

    private final int TYPE_INIT = -1;
    private final int TYPE_INNER = 1;
    private final int TYPE_OUTER = 2;
    private int type = TYPE_INIT;

    /**
     * The player is built here, so it is non-null once construction finishes.
     */
    public AbstractSoundPlayerEngine(Context context) {
        this.context = context;
        onCreate();
    }

    public void setPlayCallback(VoicePlayCallback voicePlayCallback) {
        this.voicePlayCallback = voicePlayCallback;
    }

    /**
     * Example: if the mapping has keys A, 1, 2 and 号, the voice "A!12!号" gives keys A, 1, 2, 号; a
     * token with no mapping entry is dropped without error.
     */
    public void playVoice(String voice) {
        try {
            // The "*" voice, compared case-insensitively, skips the click log.
            if(!"*".equalsIgnoreCase(voice)) {
                LogUtilsKt.LogClick(this, "c_f8wgd9p5", "b_q9bk74x3");
            }
            // Drops clips queued for an earlier voice so they cannot play after this one.
            singleQueue.clear();
            type = TYPE_INIT;
            isPlaying = true;
            currentVoice = voice;
            // A non-empty table flag is stored as its own key, so the flag counts as a known word
            // even when the subclass mapping lacks it.
            Map<String, String> wordFileMapping = getWordVoiceMapping();
            List<TableTypeInfo> availableTableList = TableDataService.getInstance().getAvailableTableList();
            for (TableTypeInfo info : availableTableList) {
                if (!info.flag.equals("") &&
                        !wordFileMapping.containsKey(info.flag)) {
                    wordFileMapping.put(info.flag, info.flag);
                }
            }
            // An empty mapping or an empty voice ends with a parameter error before anything is
            // prepared.
            if (wordFileMapping == null || wordFileMapping.isEmpty() || voice == null || TextUtils.isEmpty(voice)) {
                onPlayError(new PlayErrorInfo(PlayErrorInfo.TYPE_PARAM_ERROR, "播放参数为空"));
                return;
            }
            String[] voiceArray = voice.split("!");
            List<String> voiceKeys = new ArrayList<>();
            for (int pos = 0; pos < voiceArray.length; pos++) {
                String str = String.valueOf(voiceArray[pos]);
                //判断是否为整数（可带正负号）
                boolean isInt = str.length() > 0 ?
                        Pattern.compile("^[-\\+]?[\\d]*$").matcher(str).matches() : false;
                // A signed integer token is spoken digit by digit: "-12" gives "-", "1", "2", each
                // kept only if mapped; a lone "+" or "-" also matches, because the digits are
                // optional.
                if (isInt) {
                    for (int i = 0; i < str.length(); i++) {
                        String single = String.valueOf(str.charAt(i));
                        if (wordFileMapping.containsKey(single))
                            voiceKeys.add(single);
                    }
                } else if (wordFileMapping.containsKey(str)) {
                    voiceKeys.add(str);
                }
            }
            // When no token is in the mapping there is nothing to play, and this is reported as a
            // parameter error.
            if (voiceKeys.size() == 0) {
                onPlayError(new PlayErrorInfo(PlayErrorInfo.TYPE_PARAM_ERROR, "播放参数为空"));
                return;
            }
            DynamicConcatenatingMediaSource dynamicConcatenatingMediaSource = new DynamicConcatenatingMediaSource();
            for (int j = 0; j < voiceKeys.size(); j++) {
                Uri path = getFilePath(voiceKeys.get(j));
                // Only paths ending in .mp3, .m4a or .ogg, checked case-insensitively, are added;
                // other files are skipped without error.
                if (path.toString().toLowerCase().endsWith(".mp3")
                        || path.toString().toLowerCase().endsWith(".m4a")
                        || path.toString().toLowerCase().endsWith(".ogg")) {
                    // Outside most-fast mode all clips join one concatenated source and play as
                    // one playlist.
                    if (ShopConfigManager.getInstance().getCallSpeedMode() != CommonConstants.Companion.getCALL_SPEED_MOST_MOSTFAST()) {
                        dynamicConcatenatingMediaSource.addMediaSource(new ExtractorMediaSource(
                                path, new DefaultDataSourceFactory(context, UA),
                                DEFAULT_EXTRACTORS_FACTORY, null, null));
                    } else {
                        // In most-fast mode each clip gets its own source, so the end-of-playback
                        // handler prepares the player again for every clip.
                        DynamicConcatenatingMediaSource source = new DynamicConcatenatingMediaSource();
                        source.addMediaSource(new ExtractorMediaSource(
                                path, new DefaultDataSourceFactory(context, UA),
                                DEFAULT_EXTRACTORS_FACTORY, null, null));
                        singleQueue.add(source);
                    }
                }
            }
            //判断是speed or mustspeed
            if (ShopConfigManager.getInstance().getCallSpeedMode() == CommonConstants.Companion.getCALL_SPEED_MOST_MOSTFAST()) {
                // Only the first queued clip is prepared here; the rest wait for STATE_ENDED.
                player.prepare(singleQueue.poll());
            } else {
                player.prepare(dynamicConcatenatingMediaSource);
            }

            // Playback begins as soon as the prepared source is ready.
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            // Any exception during setup, including one from the subclass lookups, becomes a play
            // error carrying the exception message when there is one.
            String msg = "播放异常";
            if (!TextUtils.isEmpty(e.getMessage()))
                msg = e.getMessage();
            onPlayError(new PlayErrorInfo(PlayErrorInfo.TYPE_PLAY_ERROR, msg));
        }
    }

    /**
     * Stops the player but leaves singleQueue as it is; the next playVoice clears it.
     */
    public void stopVoice() {
        if (player != null) {
            player.stop();
        }
        isPlaying = false;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Must return a Uri for each mapped key; only the suffix of its string decides whether the
     * clip is added.
     */
    protected abstract Uri getFilePath(String key);

    public void setSpeed(float speed) {
        //调整播放速度
        if (player != null) {
            // The player is rebuilt from scratch through onCreate, so any playback in progress
            // ends; the new speed is then applied with pitch fixed at 1.
            player.release();
            player = null;
            onCreate();
            PlaybackParameters playbackParameters = new PlaybackParameters(speed, 1);
            player.setPlaybackParameters(playbackParameters);
        }
    }

    public void onDestroy() {

    }

    public void onCreate() {
        // Creates a new player and registers the listener that drives the clip queue; setSpeed
        // releases the old player before calling this.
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
                    case Player.STATE_BUFFERING:
                        break;
                    // In most-fast mode the end of one clip prepares and starts the next queued
                    // one; only once the queue is empty is the voice finished and onPlayEnd
                    // called.
                    case Player.STATE_ENDED:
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
                    // READY is reached again for each clip prepared from the queue, so onPlayStart
                    // may be reported several times for one voice.
                    case Player.STATE_READY:
                        if (voicePlayCallback != null) {
                            voicePlayCallback.onPlayStart(currentVoice);
                        }
                        break;
                    case Player.STATE_IDLE:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Player errors go through onPlayError with the exception message, or a default
                // message when it is empty.
                String msg = "播放异常";
                if (error != null && !TextUtils.isEmpty(error.getMessage()))
                    msg = error.getMessage();
                onPlayError(new PlayErrorInfo(PlayErrorInfo.TYPE_PLAY_ERROR, msg));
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
     * Keys are the words playVoice can speak; playVoice calls put on the returned map to add table
     * flags.
     */
    protected abstract Map<String, String> getWordVoiceMapping();

    /**
     * Common failure path: clears the playing flag, logs, and passes the error with the current
     * voice to the callback.
     */
    private void onPlayError(PlayErrorInfo errorInfo) {
        isPlaying = false;
        LogUtilsKt.LogClick(this, "c_f8wgd9p5", "b_0qjx6yjm");
        if (voicePlayCallback != null) {
            voicePlayCallback.onPlayError(errorInfo, currentVoice);
        }
    }
}
