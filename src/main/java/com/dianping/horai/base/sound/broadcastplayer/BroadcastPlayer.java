/*
 * Plays broadcasts through VoiceManager, either one item or a looping list, as a process-wide
 * singleton. It reports state to a caller's OnPlayingListener and through EventBus. A list is
 * saved and filtered by each item's time period into loopPlayingBroadCast, then playNext walks it
 * by curPlayingIndex while play dispatches on type to TTS, a cached download or an asset. The
 * media-state listener's completion and error callbacks advance the index and call playNext again.
 * At the end of a pass the list is refiltered, then restarted after interval seconds when repeat
 * is 1, or stopped.
 */
package com.dianping.horai.base.sound.broadcastplayer;

import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.horai.base.constants.MediaBroadcastEvent;
import com.dianping.horai.base.dataservice.BroadcastDataEvent;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.IManagerLife;
import com.dianping.horai.base.manager.OfflineResourceManger;
import com.dianping.horai.base.manager.VoiceManager;
import com.dianping.horai.base.manager.sync.OnSyncListener;
import com.dianping.horai.base.manager.sync.SyncLooperManager;
import com.dianping.horai.base.mapimodel.OQWTimePeriodConfig;
import com.dianping.horai.base.mapimodel.OQWTimePeriodConfigItem;
import com.dianping.horai.base.model.BroadcastInfo;
import com.dianping.horai.base.sound.QueueVoicePlayerManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.DateUtils;
import com.dianping.horai.base.utils.LogUtilsKt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BroadcastPlayer implements IPlayer<BroadcastInfo>, IManagerLife, OnSyncListener {

    /**
     * The field is volatile so that the double-checked locking in getInstance only hands out a
     * fully built object.
     */
    private static volatile BroadcastPlayer instance;

    /**
     * 播放状态回调
     */
    private OnPlayingListener<BroadcastInfo> onPlayingListener;
    /**
     * 所有的待播列表
     */
    private List<BroadcastInfo> loopBroadCast = new ArrayList<>();
    /**
     * 正在播放的队列
     */
    private List<BroadcastInfo> loopPlayingBroadCast = new ArrayList<>();
    /**
     * 当前播放到的广播的位置下标
     */
    private int curPlayingIndex = 0;
    /**
     * 是否正在叫号
     */
    private boolean isInCall = false;
    /**
     * 是否主动暂停的
     */
    private boolean isPaused = false;
    /**
     * 当前正在播放的广播
     */
    private BroadcastInfo curPlayingBroadcast;

    /**
     * Set by playTTS and by the media-state callback, and cleared by pause, stop and finish.
     * playBroadCastLoop and playSingleOne read it to turn a repeated request into a pause.
     */
    private boolean isPlaying = false;

    /**
     * True only while a list started by tryPlay is active. playSingleOne and stopAll clear it, and
     * it decides whether completion or an error advances to the next item.
     */
    private boolean isLoopPlay = false;

    /**
     * Main-thread handler used only for the delayed restart of an infinite loop. Pause and stop
     * drop its pending callbacks, so a restart cannot fire after them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Loop mode from the last playBroadCastLoop call: 1 restarts the list after each pass, and any
     * other value stops after one pass.
     */
    private int repeat;
    /**
     * Seconds to wait before an infinite loop restarts. It is multiplied by 1000 for postDelayed,
     * so 5 gives 5000 ms.
     */
    private int interval;

    public static BroadcastPlayer getInstance() {
        if (instance == null) {
            synchronized (BroadcastPlayer.class) {
                if (instance == null) {
                    instance = new BroadcastPlayer();
                }
            }
        }
        return instance;
    }

    private BroadcastPlayer() {
        // Registers the singleton for app lifecycle callbacks and for the periodic sync beat, so
        // onStart, onDestroy and beatSyncOnce can be driven from outside.
        AppLifeManager.getInstance().register(this);
        SyncLooperManager.Companion.getInstance().addSyncListener(BroadcastPlayer.class.getSimpleName(), this);
    }

    @Override
    public void onStart() {
        // The media-state listener below is handed to VoiceManager here. Its callbacks drive the
        // move from one loop item to the next.
        VoiceManager.getInstance().addListeners(listener);
    }

    @Override
    public void onDestroy() {
        stopAll();
    }

    @Override
    public void setOnPlayListener(OnPlayingListener<BroadcastInfo> listener) {
        // A new listener is told the current broadcast at once, which is null when nothing has
        // started.
        if (listener != null) {
            this.onPlayingListener = listener;
            this.onPlayingListener.onPlaying(curPlayingBroadcast);
        } else {
            onPlayingListener = null;
        }
    }

    @Override
    public boolean isLoopPlay() {
        return isLoopPlay;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void beatSyncOnce() {
        //分钟改变播放列表的时候需要当前是循环在播放中
        if (repeat == 1 && isLoopPlay && !isPlaying() && loopBroadCast.size() > 0 && loopPlayingBroadCast.size() == 0) {
            rebuildPlayingList();
            if (loopPlayingBroadCast.size() > 0) {
                playNext();
            }
        }
    }

    @Override
    public void playBroadCastLoop(List<BroadcastInfo> broadcastInfoList, OnPlayingListener<BroadcastInfo>
            listener) {
        // Repeat 0 and interval 0 mean a single pass with no restart.
        playBroadCastLoop(broadcastInfoList, 0, 0, listener);
    }

    private void postEvent(String action) {
        EventBus.getDefault().post(new BroadcastDataEvent(action));
    }

    /**
     * 循环播放
     *
     * @param broadcastInfoList
     */
    @Override
    public void playBroadCastLoop(List<BroadcastInfo> broadcastInfoList, int repeat, int interval,
                                  final OnPlayingListener<BroadcastInfo> listener) {
        {
            CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "playBroadCastLoop", AppContext.getGson().toJson
                    (broadcastInfoList));

            CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "playBroadCastLoop", "repeat:" + repeat + ",interval:" + interval);


            // A null or empty list is ignored without any callback.
            if (broadcastInfoList == null) {
                return;
            }
            if (broadcastInfoList.isEmpty()) {
                return;
            }

            // While a queue call is in progress a new loop is refused, and the caller is asked to
            // try later.
            if (isInCall) {
                if (listener != null) {
                    listener.onErrorWithMsg("叫号中，请稍后");
                }
                return;
            }

            // Lists are compared by their Gson JSON, so equal content counts as the same list even
            // when the objects differ.
            String newBrods = AppContext.getGson().toJson(broadcastInfoList);

            String oldBrods = AppContext.getGson().toJson(loopBroadCast);

            CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "newBrods", newBrods);

            CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "oldBrods", oldBrods);


            //如果两个播放列表一样
            if (TextUtils.equals(newBrods, oldBrods)) {
                // Asking again for the list that is playing pauses it. If that list is not
                // playing, execution falls through, and tryPlay picks it up at the kept index.
                if (isPlaying()) {
                    pauseBro(false);
                    return;
                }
            } else {
                //如果两次播放列表不一致
                stopAll();
            }

            // Repeat and interval are stored even when a download is requested instead of
            // playback.
            this.repeat = repeat;

            this.interval = interval;

            if (listener != null) {
                this.onPlayingListener = listener;
                //检测语音文件，如果存在则直接播放，如果不存在回调【提醒下载语音文件】
                if (BroadcastDownloader.needDownloadTTSFile(broadcastInfoList) || BroadcastDownloader.needDownloadMp3
                        (broadcastInfoList)) {
                    // Playback waits for the caller to download. This path passes false, where
                    // playSingleOne passes true.
                    listener.onNeedDownloadTTSFile(broadcastInfoList, false);
                } else {
                    tryPlay(broadcastInfoList);
                }
            } else {
                // Without a listener nobody can be asked to download, so playback is attempted
                // directly.
                tryPlay(broadcastInfoList);
            }
        }
    }

    /**
     * Replaces the saved full list, from which rebuildPlayingList derives the playable subset.
     */
    public void updateList(List<BroadcastInfo> broadcastInfoList) {
        //保存播放列表
        loopBroadCast.clear();
        loopBroadCast.addAll(broadcastInfoList);
    }

    /**
     * 重新构建播放列表
     */
    private void rebuildPlayingList() {
        // An item is kept when it has no time period, when the period JSON yields no config or no
        // periods, when the first period is null, or when the current time falls in that first
        // period. Only periods[0] is consulted.
        loopPlayingBroadCast.clear();
        for (final BroadcastInfo broadcastInfo : loopBroadCast) {
            if (TextUtils.isEmpty(broadcastInfo.timePeriod)) {
                loopPlayingBroadCast.add(broadcastInfo);
            } else {
                OQWTimePeriodConfig oqwTimePeriodConfig = AppContext.getGson().fromJson(broadcastInfo
                        .timePeriod, OQWTimePeriodConfig.class);
                if (oqwTimePeriodConfig == null || oqwTimePeriodConfig.periods == null || oqwTimePeriodConfig
                        .periods.length <= 0) {
                    loopPlayingBroadCast.add(broadcastInfo);
                } else {
                    OQWTimePeriodConfigItem item = oqwTimePeriodConfig.periods[0];
                    if (item != null) {
                        // A false result drops the item from this pass only. Each rebuild checks
                        // it again against the current time.
                        boolean res = DateUtils.checkInPeriod(item.weekdayBits, item.timeBegin, item.timeEnd);
                        if (res) {
                            loopPlayingBroadCast.add(broadcastInfo);
                        }
                    } else {
                        loopPlayingBroadCast.add(broadcastInfo);
                    }

                }
            }
        }
    }

    /**
     * 尝试播放
     *
     * @param broadcastInfoList
     */
    private void tryPlay(List<BroadcastInfo> broadcastInfoList) {
        // Exceptions, such as a Gson parse failure on a malformed time period, are logged and
        // swallowed, and the state reached so far is kept.
        try {
            //更新本地播放列表
            updateList(broadcastInfoList);
            //重新构建播放列表
            rebuildPlayingList();
            //如果构建出来的列表为空那么返回异常
            if (loopPlayingBroadCast.size() == 0) {
                // An empty filtered list reports not-playing through the media-state listener,
                // sends an error to the caller and posts an idle MediaBroadcastEvent.
                listener.isPlaying(false);
                if (onPlayingListener != null) {
                    onPlayingListener.onErrorWithMsg("当前时间段无可播放广播");
                }
                EventBus.getDefault().post(new MediaBroadcastEvent("", 0));
                return;
            }
            // A paused loop keeps isLoopPlay and curPlayingIndex, so playNext continues at the
            // same index. Otherwise loop mode is switched on before the first item.
            if (isPaused) {
                playNext();
            } else {
                isLoopPlay = true;
                CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "tryPlay", "isLoopPlay:" +  isLoopPlay);
                playNext();
            }
        } catch (Exception e) {
            CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "tryPlay", e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * 播放单个广播
     *
     * @param broadcastInfo
     */
    @Override
    public void playSingleOne(BroadcastInfo broadcastInfo, OnPlayingListener<BroadcastInfo> listener) {

        CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "pauseBro", "broadcastInfo:" + (broadcastInfo ==
                null ? "null" : broadcastInfo.broadcastId));

        if (broadcastInfo == null) {
            return;
        }

        if (isInCall) {
            if (listener != null) {
                listener.onErrorWithMsg("叫号中，请稍后");
            }
            return;
        }

        // A running loop is always stopped, so the single item replaces it.
        if (isLoopPlay) {
            stopAll();
            isLoopPlay = false;
        } else if (!TextUtils.equals(AppContext.getGson().toJson(broadcastInfo), AppContext.getGson().toJson
                (curPlayingBroadcast))) {
            // A broadcast whose JSON differs from the current one stops whatever is playing first.
            stopAll();
        } else {
            // The same broadcast acts as a toggle: it pauses if playing, and otherwise falls
            // through to replay.
            if (isPlaying()) {
                pauseBro(false);
                return;
            }
        }

        if (listener != null) {
            this.onPlayingListener = listener;
            List<BroadcastInfo> broadcastInfos = new ArrayList<>();
            broadcastInfos.add(broadcastInfo);
            //检测语音文件，如果存在则直接播放，如果不存在回调【提醒下载语音文件】
            if (BroadcastDownloader.needDownloadTTSFile(broadcastInfos) || BroadcastDownloader
                    .needDownloadMp3(broadcastInfos)) {
                listener.onNeedDownloadTTSFile(broadcastInfos, true);
            } else {
                tryPlayOne(broadcastInfos.get(0));
            }
        } else {
            tryPlayOne(broadcastInfo);
        }

    }

    /**
     * 播放单个广播
     *
     * @param broadcastInfo
     */
    private void tryPlayOne(BroadcastInfo broadcastInfo) {
        try {
            // isPaused can only last until here when playSingleOne found the argument equal by
            // JSON to the current broadcast. The remembered object is then replayed.
            if (isPaused && curPlayingBroadcast != null) {
                play(curPlayingBroadcast);
            } else {
                play(broadcastInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "tryPlayOne", e.getMessage());
        }

    }

    /**
     * 获取当前正在播放的Broadcast模型
     *
     * @return
     */
    @Override
    public BroadcastInfo getCurrentPlaying() {
        // In loop mode the item comes from the filtered list at curPlayingIndex. An index past the
        // end is reset to 0 and null is returned: index 3 with 3 items gives null. Either way the
        // returned item's playing flag is overwritten with isPlaying.
        if (isLoopPlay) {
            if (curPlayingIndex > loopPlayingBroadCast.size() - 1) {
                curPlayingIndex = 0;
                return null;
            }
            if (loopPlayingBroadCast.isEmpty()) {
                return null;
            }
            BroadcastInfo info = loopPlayingBroadCast.get(curPlayingIndex);
            if (info != null) {
                info.setPlaying(isPlaying);
                return info;
            }
        }
        if (curPlayingBroadcast != null) {
            curPlayingBroadcast.setPlaying(isPlaying);
        }
        return curPlayingBroadcast;
    }


    /**
     * 叫号结束后恢复播放
     */
    @Override
    public void resume() {
        // While the queue is still calling, the player stays in the in-call state and nothing
        // restarts.
        if (QueueVoicePlayerManager.getInstance().isCalling()) {
            isInCall = true;
            return;
        }

        // Playback restarts only when it was paused during a call and a current item exists. The
        // in-call flag is cleared in both cases.
        if (curPlayingBroadcast != null && isInCall && isPaused) {
            play(curPlayingBroadcast);
        }
        isInCall = false;
    }

    /**
     * 暂停
     *
     * @param inCall
     */
    @Override
    public void pauseBro(boolean inCall) {
        // inCall is recorded even when nothing is playing, so resume and the in-call refusals
        // still see it.
        isInCall = inCall;
        if (!isPlaying()) {
            // With nothing to pause, isPaused is cleared so that a later request starts fresh.
            isPaused = false;
            return;
        }
        if (curPlayingBroadcast != null) {
            isPaused = true;
            isPlaying = false;
            listener.isPlaying(false);
            // Type 1 items use the TTS engine, and every other type goes through the media player.
            if (curPlayingBroadcast.getType() == 1) {
                VoiceManager.getInstance().stopForTTS();
            } else {
                VoiceManager.getInstance().stopForMedia();
            }
            // Drops a pending loop restart so that a paused loop cannot start itself.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 停止所有播放任务
     */
    @Override
    public void stopAll() {
        // Resets all playback state, stops both engines, drops a pending restart and empties both
        // lists. It then reports null to the caller and posts an idle event, so any later play
        // needs a fresh list.
        curPlayingIndex = 0;
        curPlayingBroadcast = null;
        isPaused = false;
        isLoopPlay = false;
        isPlaying = false;
        VoiceManager.getInstance().stopForMedia();
        VoiceManager.getInstance().stopForTTS();
        handler.removeCallbacksAndMessages(null);
        loopBroadCast.clear();
        loopPlayingBroadCast.clear();
        if (onPlayingListener != null) {
            onPlayingListener.onPlaying(null);
        }
        EventBus.getDefault().post(new MediaBroadcastEvent("", 0));
    }

    /**
     * 播放下一个
     */
    public void playNext() {
        {
            int curPlayingIndex1 = curPlayingIndex;
            int size = loopPlayingBroadCast.size();
            CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "playNext", "curPlayingIndex:" + curPlayingIndex1 + ",loopPlayingBroadCast size:" + size);
            // With an empty list, the onError callback ends in onFinish rather than another
            // playNext, because its loop branch needs a non-empty list.
            if (loopPlayingBroadCast == null || loopPlayingBroadCast.isEmpty()) {
                CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "playNext", "准备播放下一首时，循环列表为空");
                listener.onError();
                return;
            }
            // A negative index is clamped to 0.
            if (curPlayingIndex < 0) {
                curPlayingIndex = 0;
            }
            // An index at or past the end ends one pass. The list is refiltered first, because the
            // time may have moved into or out of some periods.
            if (curPlayingIndex >= loopPlayingBroadCast.size()) {
                //重新构建播放列表
                rebuildPlayingList();
                if (loopPlayingBroadCast.size() == 0) {
                    //返回但是并没有播放
                    listener.isPlaying(false);
                    if (onPlayingListener != null) {
                        onPlayingListener.onErrorWithMsg("当前时间段无可播放广播");
                    }
                    EventBus.getDefault().post(new MediaBroadcastEvent("", 0));
                    return;
                }
                // In an infinite loop, playback starts again at index 0 after interval seconds,
                // unless stopAll has emptied the list in the meantime.
                if (repeat == 1) {
                    //无限循环
                    handler.postDelayed(() -> {
                        curPlayingIndex = 0;
                        if (loopPlayingBroadCast.isEmpty()) {
                            return;
                        }
                        curPlayingBroadcast = loopPlayingBroadCast.get(curPlayingIndex);
                        play(curPlayingBroadcast);
                    }, interval * 1000);
                } else {
                    // Any other repeat value ends playback after one pass.
                    stopAll();
                }
            } else {
                curPlayingBroadcast = loopPlayingBroadCast.get(curPlayingIndex);
                play(curPlayingBroadcast);
            }
        }
    }

    /**
     * 开始播放
     *
     * @param broadcastInfo
     */
    public void play(final BroadcastInfo broadcastInfo) {
        CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "play", "play broadcastInfo:" + (broadcastInfo ==
                null ? "null" : broadcastInfo.broadcastId));
        if (broadcastInfo == null) {
            CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "play", (isLoopPlay ? "循环播放时" : "非循环播放时") +
                    "play broadcastInfo 为空");
            listener.onError();
            return;
        }
        // Index 0 in loop mode posts the play_broadcasts data event. This includes a resume of a
        // paused item at index 0.
        if (curPlayingIndex == 0 && isLoopPlay) {
            postEvent("play_broadcasts");
        }
        // Clearing isPaused lets onComplete and onFinish act again for this item.
        isPaused = false;
        // Type 3 plays a bundled asset, type 2 a downloaded file and type 1 TTS text. Any other
        // type starts nothing, and no callback follows.
        if (broadcastInfo.getType() == 3) {
            LogUtilsKt.LogClick(this, "c_f8wgd9p5", "b_jher0foz");
            playAssetMediaFile(broadcastInfo);
        } else if (broadcastInfo.getType() == 2) {
            playMediaFileWithAskDownload(broadcastInfo);
        } else if (broadcastInfo.getType() == 1) {
            playTTS(broadcastInfo);
        }
    }

    /**
     * 开始播放TTS合成播放
     *
     * @param broadcastInfo
     */
    private void playTTS(BroadcastInfo broadcastInfo) {
        CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "playTTS", "playTTS broadcastInfo:" + (broadcastInfo ==
                null ? "null" : broadcastInfo.broadcastId));
        //播放之前验证TTS文件是否存在
        final boolean needDownload = BroadcastDownloader.needDownloadTTSFile(Collections.singletonList(broadcastInfo));
        if (needDownload) {
            if (onPlayingListener != null) {
                onPlayingListener.onNeedDownloadTTSFile(Collections.singletonList(broadcastInfo), false);
                CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "BroadCastPlayer",
                        "播放TTS过程中发现TTS文件不存在，意味着TTS文件被删除过");
                // The media-state error is raised only when a caller listener exists, and in loop
                // mode it moves on to the next item. Without a caller listener the method returns
                // silently.
                if (listener != null) {
                    listener.onError();
                }
            }
            return;
        }
        broadcastInfo.setPlaying(true);
        // isPlaying and the current item are set before TTS starts, and the media-state callback
        // then posts the playing event.
        isPlaying = true;
        curPlayingBroadcast = broadcastInfo;
        listener.isPlaying(true);
        VoiceManager.getInstance().playForTTS(broadcastInfo.content, getVolume(broadcastInfo.volume));
    }

    /**
     * 播放Mp3文件
     *
     * @param broadcastInfo
     */
    private void playMediaFileWithAskDownload(BroadcastInfo broadcastInfo) {
        final String localPath = OfflineResourceManger.INSTANCE.generateLocalFilePathWithUrl
                (broadcastInfo.getVoiceUrl());
        try {
            File cacheFile = new File(localPath);
            // A missing cache file asks the caller to download it. With no caller listener, the
            // item is treated as completed, so a loop skips to the next one.
            if (TextUtils.isEmpty(localPath) || !cacheFile.exists()) {
                if (onPlayingListener != null) {
                    List<BroadcastInfo> broadcastInfos = new ArrayList<>();
                    broadcastInfos.add(broadcastInfo);
                    onPlayingListener.onNeedDownloadTTSFile(broadcastInfos, false);
                } else {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            } else {
                // Unlike in playTTS, isPlaying here is set only through listener.isPlaying(true)
                // after VoiceManager starts.
                broadcastInfo.setPlaying(true);
                curPlayingBroadcast = broadcastInfo;
                VoiceManager.getInstance().playForMedia(localPath, getVolume(broadcastInfo.volume));
                if (listener != null) {
                    listener.isPlaying(true);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "playMediaFileWithAskDownload", e.getMessage());
            // Any throwable goes to onError, which in loop mode advances to the next item.
            listener.onError();
            if (onPlayingListener != null) {
                onPlayingListener.onErrorWithMsg("语音广播播放失败" + e.toString());
            }
        }

    }

    /**
     * 播放assets 资源目录下的文件
     *
     * @param broadcastInfo
     */
    private void playAssetMediaFile(BroadcastInfo broadcastInfo) {
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            // Assets are looked up under video_res/, so a voice URL of a.mp3 opens
            // video_res/a.mp3.
            assetFileDescriptor = AppContext.application.getAssets().openFd("video_res/" + broadcastInfo
                    .getVoiceUrl());
            // A zero-length descriptor is treated as a broken file.
            if (assetFileDescriptor == null || assetFileDescriptor.getLength() == 0) {
                listener.onError();
                if (onPlayingListener != null) {
                    onPlayingListener.onErrorWithMsg("语音文件出错了，请检查文件");
                }
                CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "BroadcastPlayer",
                        "语音文件出错了，请检查文件");
                return;
            }
            VoiceManager.getInstance().playForMedia(assetFileDescriptor, getVolume(broadcastInfo.volume));
            broadcastInfo.setPlaying(true);
            curPlayingBroadcast = broadcastInfo;
            listener.isPlaying(true);
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onError();
            if (onPlayingListener != null) {
                onPlayingListener.onErrorWithMsg("默认广播播放失败" + e.toString());
            }
            CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "BroadcastPlayer",
                    "默认广播播放失败" + e.getMessage());
        } finally {
            // The descriptor is closed on every path, including success.
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将1，2，3，4，5转换为0.8，1，1.2，1.4，1.6
     *
     * @param volume
     * @return
     */
    private float getVolume(int volume) {
        // Linear map with a step of 0.2 starting from level 1 at 0.8, so level 3 gives 0.8 + 2 *
        // 0.2 = 1.2. Values outside 1..5 are not clamped, so 0 gives 0.6.
        return (float) (0.8 + (double) (volume - 1) * 0.2);
    }

    /**
     * Receives playback state from VoiceManager and is also called directly by this class. Its
     * completion and error callbacks are the only code that increments curPlayingIndex.
     */
    private OnMediaPlayerStateListener listener = new OnMediaPlayerStateListener() {
        @Override
        public void isPlaying(boolean isPlaying) {
            CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "isPlaying", "isPlaying:" + isPlaying);

            // The outer flag follows every report. The MediaBroadcastEvent, carrying a title and 1
            // or 0, is not posted while isInCall is set.
            BroadcastPlayer.this.isPlaying = isPlaying;
            if (!isInCall) {
                EventBus.getDefault().post(new MediaBroadcastEvent(curPlayingBroadcast == null ? "" :
                        curPlayingBroadcast.getTitle(), isPlaying && curPlayingBroadcast != null ? 1 : 0));
            }
            if (onPlayingListener != null) {
                if (curPlayingBroadcast != null) {
                    curPlayingBroadcast.setPlaying(isPlaying);
                }
                onPlayingListener.onPlaying(curPlayingBroadcast);
            }
        }

        @Override
        public void onFinish() {
            isPlaying = false;
            // Returns early when paused, because pauseBro has already reported the not-playing
            // state.
            if (isPaused) {
                return;
            }
            if (getCurrentPlaying() != null && onPlayingListener != null) {
                onPlayingListener.onPlaying(getCurrentPlaying());
            }
        }

        @Override
        public void onComplete() {
            //循环播放
            CommonUtilsKt.sendNovaCodeLogI(BroadcastPlayer.class, "onComplete", "isLoopPlay" + isLoopPlay);
            // Completion caused by a pause is ignored, so the loop does not advance past the
            // paused item.
            if (isPaused) {
                return;
            }
            // In loop mode, completion moves to the next index, for example from 2 to 3. playNext
            // then sees the end of a 3-item pass.
            if (isLoopPlay && loopPlayingBroadCast.size() > 0) {
                curPlayingIndex += 1;
                playNext();
            } else {
                onFinish();
            }
        }

        @Override
        public void onError() {
            //循环播放
            CommonUtilsKt.sendNovaCodeLog(BroadcastPlayer.class, "onError", "isLoopPlay:" + isLoopPlay);
            // Errors advance the loop like completion but without the pause check, so a failing
            // item is skipped rather than retried.
            if (isLoopPlay && loopPlayingBroadCast.size() > 0) {
                curPlayingIndex += 1;
                playNext();
            } else {
                onFinish();
            }
        }

    };

}
