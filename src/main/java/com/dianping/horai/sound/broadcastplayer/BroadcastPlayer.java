/*
 * Plays voice broadcasts one at a time through VoiceManager, either as a looping list or as a
 * single item, and mirrors the play state to a listener and to EventBus. A new request is
 * serialised to JSON and compared with the previous one: a different request stops everything,
 * while the same one toggles pause. When TTS data or an mp3 file is missing, the listener's
 * download callback is called instead of playing. Completion and error callbacks advance
 * curPlayingIndex and call playNext, which plays the next entry, schedules a restart after
 * interval seconds, or stops all.
 */
package com.dianping.horai.sound.broadcastplayer;

import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.horai.constants.MediaBroadcastEvent;
import com.dianping.horai.dataservice.BroadcastDataEvent;
import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.manager.OfflineResourceManger;
import com.dianping.horai.manager.VoiceManager;
import com.dianping.horai.model.BroadcastInfo;
import com.dianping.horai.sound.QueueVoicePlayerManager;
import com.dianping.horai.base.utils.LogUtilsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import static com.dianping.horai.sound.broadcastplayer.BroadcastDownloader.needDownloadTTSFile;
import static com.dianping.horai.utils.CommonUtilsKt.sendNovaCodeLog;
import static com.dianping.horai.utils.CommonUtilsKt.sendNovaCodeLogI;
import com.dianping.horai.base.sound.broadcastplayer.IPlayer;
import com.dianping.horai.base.sound.broadcastplayer.OnMediaPlayerStateListener;
import com.dianping.horai.base.sound.broadcastplayer.OnPlayingListener;

public class BroadcastPlayer implements IPlayer<BroadcastInfo> {

    /**
     * Holds the list being looped. It is refilled only by tryPlay when not paused and is emptied
     * by stopAll, so after a stop its JSON never matches a new request.
     */
    private List<BroadcastInfo> loopBroadCast = new ArrayList<>();
    /**
     * Can run one past the end of the list, which playNext treats as the end of a round.
     */
    private int curPlayingIndex = 0;
    /**
     * The broadcast last handed to an engine. Pause, resume, single-play comparison and listener
     * updates all read it, and it is null after stopAll.
     */
    private BroadcastInfo curPlayingBroadcast;
    /**
     * 1 restarts the list after its last entry; any other value stops the loop. The two-argument
     * overload passes 0.
     */
    private int repate;
    /**
     * Delay in seconds before a restart, multiplied by 1000 for the handler, so 5 becomes 5000 ms.
     */
    private int interval;

    /**
     * While true, both play entry points reject new requests with an error message until resume()
     * clears the flag.
     */
    private boolean isInCall = false;
    /**
     * Set when pauseBro stops an active playback. It makes onComplete and onFinish ignore the
     * resulting stop, and makes tryPlay continue the kept list instead of reloading it.
     */
    private boolean isPaused = false;
    private boolean isPlaying = false;
    private boolean isLoopPlay = false;

    private OnPlayingListener<BroadcastInfo> onPlayingListener;

    private BroadcastPlayer() {
        // The shared state listener is registered once, because this constructor runs only through
        // getInstance.
        VoiceManager.getInstance().init();
        VoiceManager.getInstance().addListeners(listener);
    }

    private static volatile BroadcastPlayer instance;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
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

    /**
     * Delayed loop restarts are posted to the main looper. pauseBro and stopAll cancel them with
     * removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void setOnPlayListener(OnPlayingListener<BroadcastInfo> onPlayLis){
        // A newly set listener is told the current broadcast at once, possibly null, so it can
        // sync. Passing null detaches the listener.
        if(onPlayLis!=null){
            this.onPlayingListener = onPlayLis;
            this.onPlayingListener.onPlaying(curPlayingBroadcast);
        }else{
            this.onPlayingListener = null;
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
    public void playBroadCastLoop(List<BroadcastInfo> broadcastInfos, OnPlayingListener<BroadcastInfo> onPlayingListener) {
        // Repate 0 and interval 0 play the list once with no restart.
        playBroadCastLoop(broadcastInfos, 0, 0, onPlayingListener);
    }

    private void postEvent(String event){
        EventBus.getDefault().post(new BroadcastDataEvent(event));
    }

    /**
     * @param repate   是否循环播放,1为循环
     * @param interval 广播的播放间隔(秒)
     */
    @Override
    public void playBroadCastLoop(List<BroadcastInfo> broadcastInfos, int repate, int interval, OnPlayingListener<BroadcastInfo> onPlayingListener) {
        sendNovaCodeLogI(BroadcastPlayer.class, "playBroadCastLoop", HoraiInitApp.getGson().toJson(broadcastInfos));
        sendNovaCodeLogI(BroadcastPlayer.class, "playBroadCastLoop", "repate:" + repate + ",interval:" + interval);
        // A null or empty list is ignored without any callback.
        if (broadcastInfos == null || broadcastInfos.isEmpty()) return;

        if (isInCall) {
            if (onPlayingListener != null) {
                onPlayingListener.onErrorWithMsg("叫号中，请稍后");
            }
            return;
        }

        // Equal JSON means the same items in the same order count as a repeat click on the same
        // list.
        String newBrods = HoraiInitApp.getGson().toJson(broadcastInfos);
        String oldBrods = HoraiInitApp.getGson().toJson(loopBroadCast);

        sendNovaCodeLogI(BroadcastPlayer.class, "newBrods", newBrods);
        sendNovaCodeLogI(BroadcastPlayer.class, "oldBrods", oldBrods);

//        与上一次的播放广播列表不同，需要重新启动
        if (!TextUtils.equals(newBrods, oldBrods)) {
            // A different list discards all progress, including a paused position.
            stopAll();
        } else {
//           点击相同的广播列表，有可能是暂停、有可能播放
            if(isPlaying()){
                pauseBro(false);
                return;
            }
        }
        this.repate = repate;
        this.interval = interval;

//        是否需要下载语音文件
        if(onPlayingListener!=null){
            this.onPlayingListener = onPlayingListener;

            if(BroadcastDownloader.needDownloadTTSFile(broadcastInfos)||BroadcastDownloader.needDownloadMp3(broadcastInfos)){
                // False marks a loop request; the single-play path passes true.
                onPlayingListener.onNeedDownloadTTSFile(broadcastInfos, false);
            }else{
                tryPlay(broadcastInfos);
            }
        }else{
            tryPlay(broadcastInfos);
        }
    }

    private void tryPlay(List<BroadcastInfo> broadcastInfos) {
        sendNovaCodeLogI(BroadcastPlayer.class, "tryPlay", "isPaused:" + isPaused);
        try {
            // When paused, the list is kept and the entry at curPlayingIndex is played again. A
            // new list starts at index 0, which stopAll has just reset.
            if (isPaused) {
                playNext();
            } else {
                loopBroadCast.clear();
                loopBroadCast.addAll(broadcastInfos);
                isLoopPlay = true;
                sendNovaCodeLogI(BroadcastPlayer.class, "tryPlay", "isLoopPlay:" + isLoopPlay);
                playNext();
            }
        } catch (Exception e) {
            sendNovaCodeLogI(BroadcastPlayer.class, "tryPlay", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void playSingleOne(BroadcastInfo broadcastInfo, OnPlayingListener<BroadcastInfo> onPlayingListener) {
        sendNovaCodeLogI(BroadcastPlayer.class,"pauseBro","broadcastInfo:"+HoraiInitApp.getGson().toJson(broadcastInfo));

        // A null item is ignored without any callback.
        if(broadcastInfo==null)return;

        if (isInCall) {
            if (onPlayingListener != null) {
                onPlayingListener.onErrorWithMsg("叫号中，请稍后");
            }
            return;
        }
        //正在播放的是循环播放
        if(isLoopPlay){
            stopAll();
            isLoopPlay = false;
        }else{
           //每次点击播放时
            String newBrods = HoraiInitApp.getGson().toJson(broadcastInfo);
            String oldBrods = HoraiInitApp.getGson().toJson(curPlayingBroadcast);
            // A different item stops the current one. Clicking the item that is playing pauses it
            // instead.
            if (!TextUtils.equals(newBrods, oldBrods)) {
                stopAll();
            } else {
                if (isPlaying()){
                    pauseBro(false);
                    return;
                }
            }
        }

//        是否需要下载语音文件
        if(onPlayingListener!=null){
            this.onPlayingListener = onPlayingListener;
            // The item is wrapped in a list for the download checks; true marks a single-play
            // request.
            List<BroadcastInfo> broadcastInfos = new ArrayList<>();
            broadcastInfos.add(broadcastInfo);
            if(BroadcastDownloader.needDownloadTTSFile(broadcastInfos)||BroadcastDownloader.needDownloadMp3(broadcastInfos)){
                onPlayingListener.onNeedDownloadTTSFile(broadcastInfos, true);
            }else{
                tryPlayOne(broadcastInfos.get(0));
            }
        }else{
            tryPlayOne(broadcastInfo);
        }
    }

    private void tryPlayOne(BroadcastInfo broadcastInfo){
        try {
            // A paused single play resumes curPlayingBroadcast. It equals the requested item,
            // because any other request went through stopAll, which clears isPaused.
            if(isPaused&&curPlayingBroadcast!=null){
                play(curPlayingBroadcast);
            }else{
                play(broadcastInfo);
            }
        } catch (Exception e){
            e.printStackTrace();
            sendNovaCodeLogI(BroadcastPlayer.class,"tryPlayOne",e.getMessage());
        }
    }

    @Override
    public BroadcastInfo getCurrentPlaying() {
        if (isLoopPlay) {
            // The getter has a side effect: an index past the end is reset to 0 and null is
            // returned. For example, with 3 entries, index 3 after the last completion returns
            // null.
            if(curPlayingIndex > loopBroadCast.size() - 1){
                curPlayingIndex = 0;
                return null;
            }
            if(loopBroadCast.isEmpty()){
                return null;
            }
            BroadcastInfo broadcastInfo = loopBroadCast.get(curPlayingIndex);
            // Refreshes the entry's playing flag before returning it. A null entry, or a non-loop
            // state, falls back to curPlayingBroadcast.
            if (broadcastInfo != null) {
                broadcastInfo.setPlaying(isPlaying);
                return broadcastInfo;
            }
        }
        if(curPlayingBroadcast!=null){
            curPlayingBroadcast.isPlaying = isPlaying;
        }
        return curPlayingBroadcast;
    }

    @Override
    public void resume() {
        // While calling is still reported, playback stays blocked.
        if (QueueVoicePlayerManager.getInstance().isCalling()) {//正在叫号
            isInCall = true;
        } else {
            // Once calling ends, only a broadcast that was paused by the call restarts; the block
            // is then lifted.
            if (curPlayingBroadcast != null && isInCall && isPaused) {
                play(curPlayingBroadcast);
            }
            isInCall = false;
        }
    }

    @Override
    public void pauseBro(boolean isInCall) {
        sendNovaCodeLogI(BroadcastPlayer.class,"pauseBro","isInCall:"+isInCall);
        // The call flag is stored even when nothing is playing, so pauseBro(true) always blocks
        // new plays.
        this.isInCall = isInCall;
        if (isPlaying()) {
            if(curPlayingBroadcast!=null){
                isPaused = true;
                isPlaying = false;
                // Pushes the stopped state to EventBus and the listener before the engine is
                // stopped.
                listener.isPlaying(false);
                // Type 1 was started through TTS; every other type uses the media engine.
                if (curPlayingBroadcast.getType() == 1) {
                    VoiceManager.getInstance().stopForTTS();
                } else {
                    VoiceManager.getInstance().stopForMedia();
                }
                handler.removeCallbacksAndMessages(null);
            }
        } else {
            // Calling this while not playing clears any pending pause.
            isPaused = false;
        }
    }


    /**
     * Receives engine callbacks from VoiceManager. This class also calls it directly, so errors
     * and state share one path.
     */
    private OnMediaPlayerStateListener listener = new OnMediaPlayerStateListener() {
        @Override
        public void onComplete() {
            sendNovaCodeLogI(BroadcastPlayer.class, "onComplete", "isLoopPlay" + isLoopPlay);
            // A stop caused by pauseBro must not advance the index.
            if (isPaused) return;
            if (isLoopPlay) {
                curPlayingIndex++;
                playNext();
            } else {
                onFinish();
            }
        }


        @Override
        public void onError() {
            sendNovaCodeLog(BroadcastPlayer.class, "onError", "isLoopPlay:" + isLoopPlay);
            // In a loop an error skips to the next entry, like a completion. Unlike onComplete,
            // this callback does not check isPaused.
            if (isLoopPlay) {
                curPlayingIndex++;
                playNext();
            } else {
                onFinish();
            }
        }

        @Override
        public void isPlaying(boolean playing) {
            sendNovaCodeLogI(BroadcastPlayer.class, "isPlaying", "isPlaying:" + playing);
            isPlaying = playing;

            //更新播放器
            EventBus.getDefault().post(new MediaBroadcastEvent(curPlayingBroadcast != null ? curPlayingBroadcast.getTitle() : "",playing&&curPlayingBroadcast!=null?1:0));
            if(onPlayingListener!=null){
                if(curPlayingBroadcast!=null){
                    curPlayingBroadcast.isPlaying = playing;
                }
                onPlayingListener.onPlaying(curPlayingBroadcast);
            }
        }

        @Override
        public void onFinish() {
           isPlaying = false;
            // Unless paused, the listener receives getCurrentPlaying(), which outside a loop is
            // the single broadcast that just finished.
            if(isPaused)return;
            if(getCurrentPlaying()!=null){
                if(onPlayingListener!=null){
                    onPlayingListener.onPlaying(getCurrentPlaying());
                }
            }
        }
    };


    @Override
    public void stopAll() {
        sendNovaCodeLogI(BroadcastPlayer.class, "stopAll", "isLoopPlay:" + isLoopPlay + ",isPlaying:" + isPlaying);
        // Every playback field goes back to its initial state, both engines stop, and scheduled
        // restarts are cancelled. The listener and EventBus are then told that nothing plays.
        curPlayingIndex = 0;
        curPlayingBroadcast = null;
        isPaused = false;
        isLoopPlay = false;
        isPlaying = false;
        VoiceManager.getInstance().stopForMedia();
        VoiceManager.getInstance().stopForTTS();
        handler.removeCallbacksAndMessages(null);
        loopBroadCast.clear();
        if(onPlayingListener!=null){
            onPlayingListener.onPlaying(null);
        }
        //播放停止时更改界面
        EventBus.getDefault().post(new MediaBroadcastEvent("",0));
    }

    public void playNext() {
        sendNovaCodeLogI(BroadcastPlayer.class, "playNext", "curPlayingIndex:" + curPlayingIndex + ",loopBroadCast size:" + loopBroadCast.size());
        // An empty list goes through onError.
        if (loopBroadCast == null || loopBroadCast.isEmpty()) {
            sendNovaCodeLogI(BroadcastPlayer.class, "playNext", "准备播放下一首时，循环列表为空");
            listener.onError();
            return;
        }

        // Callers advance the index before calling this method; a negative value is clamped to the
        // first entry.
        if (curPlayingIndex < 0) {
            curPlayingIndex = 0;
        }


        sendNovaCodeLogI(BroadcastPlayer.class, "playNext", "repate:" + repate);
        // Past the end of the list, repate 1 schedules a restart from index 0. For example, with 3
        // entries, index 3 and interval 5, the run is posted 5000 ms later. Any other repate ends
        // the loop through stopAll.
        if (curPlayingIndex >= loopBroadCast.size()) {
            if (repate == 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendNovaCodeLogI(BroadcastPlayer.class, "handler run", "loopBroadCast:" + HoraiInitApp.getGson().toJson(loopBroadCast));
                        curPlayingIndex = 0;
                        // Guards against a list that was emptied before the delayed run.
                        if (!loopBroadCast.isEmpty()) {
                            curPlayingBroadcast = loopBroadCast.get(curPlayingIndex);
                            play(curPlayingBroadcast);
                        }
                    }
                }, interval * 1000);
            } else {
                stopAll();
            }
        } else {
            curPlayingBroadcast = loopBroadCast.get(curPlayingIndex);
            play(curPlayingBroadcast);
        }
    }

    public void play(BroadcastInfo broadcastInfo) {
        sendNovaCodeLogI(BroadcastPlayer.class, "play", "play broadcastInfo:" + HoraiInitApp.getGson().toJson(broadcastInfo));
        // A null broadcast goes to onError, which in a loop advances to the next entry.
        if(broadcastInfo==null){
            sendNovaCodeLogI(BroadcastPlayer.class, "play", (isLoopPlay ? "循环播放时" : "非循环播放时") + "play broadcastInfo 为空");
            listener.onError();
            return;
        }

        // Posted when a loop starts at its first entry, including each repeat round.
        if (curPlayingIndex == 0 && isLoopPlay) {
            postEvent("play_broadcasts");
        }
        // Clearing the pause here lets the next completion advance the loop.
        isPaused = false;
//              播放内置Media文件
        if (broadcastInfo.getType() == 3) {
            LogUtilsKt.LogClick(this, "c_f8wgd9p5", "b_jher0foz");
            playAssetMediaFile(broadcastInfo);
        } else if (broadcastInfo.getType() == 2) {
            playMediaFileWithAskDownload(broadcastInfo);
        } else if (broadcastInfo.getType() == 1) {
            playTTS(broadcastInfo);
        }
    }

    private void playTTS(BroadcastInfo broadcastInfo) {
        sendNovaCodeLogI(BroadcastPlayer.class, "playTTS", "playTTS broadcastInfo:" + HoraiInitApp.getGson().toJson(broadcastInfo));
        // Checks the TTS data file again at play time. Without a listener, a missing file leads to
        // neither playback nor any callback.
        if (needDownloadTTSFile(Collections.singletonList(broadcastInfo))) {
            if(onPlayingListener!=null){
                onPlayingListener.onNeedDownloadTTSFile(Collections.singletonList(broadcastInfo), false);
                sendNovaCodeLogI(BroadcastPlayer.class, "BroadCastPlayer", "播放TTS过程中发现TTS文件不存在，意味着TTS文件被删除过");
                listener.onError();
            }
        } else {
            // State is set before TTS starts, so the isPlaying callback reports this broadcast.
            broadcastInfo.isPlaying = true;
            isPlaying = true;
            curPlayingBroadcast = broadcastInfo;
            listener.isPlaying(true);
            VoiceManager.getInstance().playForTTS(broadcastInfo.getContent());
        }
    }


    private void playMediaFileWithAskDownload(BroadcastInfo broadcastInfo) {
        String voicePath = OfflineResourceManger.INSTANCE.generateLocalFilePathWithUrl(broadcastInfo.getVoiceUrl());
        try {
            File file = new File(voicePath);
            // The local path is derived from the voice URL, and the file must already exist.
            if (!TextUtils.isEmpty(voicePath) && file.exists()) {
                broadcastInfo.isPlaying = true;
                curPlayingBroadcast = broadcastInfo;
                VoiceManager.getInstance().playForMedia(voicePath);
                if (listener != null) {
                    listener.isPlaying(true);
                }
            } else {
                // A missing file asks the listener to download it. Without a listener, onComplete
                // is called so a loop moves on.
                if(onPlayingListener!=null){
                    List<BroadcastInfo> broadcasts = new ArrayList<>();
                    broadcasts.add(broadcastInfo);
                    onPlayingListener.onNeedDownloadTTSFile(broadcasts, false);
                }else{
                    listener.onComplete();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            sendNovaCodeLogI(BroadcastPlayer.class, "playMediaFileWithAskDownload", t.getMessage());
            listener.onError();
            if(onPlayingListener!=null){
                onPlayingListener.onErrorWithMsg("语音广播播放失败" + t.toString());
            }
        }
    }

    private void playAssetMediaFile(BroadcastInfo broadcastInfo) {
        try {
            // Opens the voice URL as a path under the app's video_res assets. A missing asset
            // makes openFd throw, which the catch reports as a failure.
            AssetFileDescriptor afd = HoraiInitApp.getApplication().getAssets().openFd("video_res/" + broadcastInfo.getVoiceUrl());
            // A null or zero-length descriptor is treated as a bad file and reported as an error.
            if (afd == null || afd.getLength() == 0) {
                listener.onError();
                if(onPlayingListener!=null){
                    onPlayingListener.onErrorWithMsg("语音文件出错了，请检查文件");
                }
                sendNovaCodeLogI(BroadcastPlayer.class, "BroadcastPlayer", "语音文件出错了，请检查文件");
                return;
            } else {
                VoiceManager.getInstance().playForMedia(afd);
                broadcastInfo.isPlaying = true;
                curPlayingBroadcast = broadcastInfo;
                listener.isPlaying(true);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            listener.onError();
            if(onPlayingListener!=null){
                onPlayingListener.onErrorWithMsg("默认广播播放失败" + t.toString());
            }
            sendNovaCodeLogI(BroadcastPlayer.class, "BroadcastPlayer", "默认广播播放失败" + t.getMessage());
        }
    }
}
