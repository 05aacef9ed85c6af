/*
 * Runs a single background call queue: numbers to be called go into a list, and a handler thread
 * turns them into token strings for the sound engine. Each ACTION_PLAY message runs playInQueue,
 * which alternates between playing the prompt token alone and playing a batch built from the
 * queue. The engine's onPlayEnd callback sends the next ACTION_PLAY, so playback continues until a
 * run finds the queue empty and posts MediaPlayEvent(0). addQueue, remove, stop, playInQueue and
 * the handler's error path all lock this object's monitor around the shared queue. checkoutPackage
 * switches the engine's voice package and stores the choice in config and in the CustomVoiceInfo
 * table.
 */
package com.dianping.horai.sound;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.constants.CheckoutCallPackageEvent;
import com.dianping.horai.constants.CommonConstants;
import com.dianping.horai.constants.MediaPlayEvent;
import com.dianping.horai.constants.StopCallVoiceEvent;
import com.dianping.horai.dataservice.QueueVoiceData;
import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.model.CustomVoiceInfo;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import com.dianping.horai.base.sound.VoicePlayCallback;
import com.dianping.horai.base.sound.PlayErrorInfo;
import com.dianping.horai.base.sound.CallPlayerEngineImp;

public class QueueVoicePlayerManager implements VoicePlayCallback {

    private static final int ACTION_PLAY = 0x801;
    private Handler handler;
    /**
     * True means the next ACTION_PLAY plays only the prompt token. playInQueue sets it false after
     * the prompt and true after a batch, so prompts and batches alternate.
     */
    private boolean isDing = true;
    private CallPlayerEngineImp soundPlayerEngine;
    /**
     * All queued playback runs on this thread. The constructor starts it once.
     */
    private HandlerThread handlerThread = new HandlerThread("play_media");
    /**
     * Created by addQueue on first use, with one entry per repetition of a number. It is read and
     * changed only while holding this object's monitor.
     */
    private List<String> voiceQueue;
    /**
     * Set true when playInQueue finds entries and false when it finds the queue empty.
     */
    private boolean isCalling = false;
    /**
     * True when the last batch held a single number, which lets remove match the playing string by
     * substring because a merged batch repeats that number.
     */
    private boolean isSingleCall = false;

    private static volatile QueueVoicePlayerManager instance;

    /**
     * 现在叫的是哪个号
     */
    private String playingContent;

    /**
     * Runs once, through getInstance. It builds the engine from config using the application
     * context, then starts the handler thread.
     */
    private QueueVoicePlayerManager() {
        init(CommonUtilsKt.app());
        initThread();
    }

    /**
     * Double-checked locking. The volatile field makes a second thread see only a fully built
     * instance.
     */
    public static QueueVoicePlayerManager getInstance() {
        if (instance == null) {
            synchronized (QueueVoicePlayerManager.class) {
                if (instance == null) {
                    instance = new QueueVoicePlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Chooses the engine by call media model: 1 selects HoraiCallPlayerEngine, any other value
     * selects HoraiSoundPlayerEngine. It then loads the saved package id, its default id from
     * preferences and the table status, and registers this object as the callback so onPlayEnd
     * drives the queue.
     */
    public void init(Context context) {
        if (ShopConfigManager.getInstance().getCallMediaModel()== 1) {
            soundPlayerEngine = new HoraiCallPlayerEngine(context);
        } else {
            soundPlayerEngine = new HoraiSoundPlayerEngine(context);
        }
        //设置语音包
        long voicePackageId =ShopConfigManager.getInstance().getCustomVoicePackageId();
        int defaultVoicePackageId = PreferencesUtils.getInt(CommonUtilsKt.app(),"SP_CALL_VOICE_PACKAGE_CONFIG" + voicePackageId, 0);
        soundPlayerEngine.setVoicePackageId(voicePackageId,ShopConfigManager.getInstance().getCustomVoiceTableStatus(), defaultVoicePackageId);
        soundPlayerEngine.setPlayCallback(this);
        Float callSpeedMode =ShopConfigManager.getInstance().getCallSpeedMode();
        soundPlayerEngine.setSpeed(callSpeedMode);
    }

    private void initThread() {
        handlerThread.start();
        // ACTION_PLAY is the only message handled. Any Throwable from playInQueue clears the queue
        // and posts MediaPlayEvent(0), so listeners see playback as stopped.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case ACTION_PLAY:
                        try {
                            playInQueue();
                        } catch (Throwable t) {
                            CommonUtilsKt.sendNovaCodeLogI(QueueVoicePlayerManager.class, "handleMessage throwable:", t.getMessage());
                            // Locks the same monitor as the synchronized methods, so this clear
                            // cannot interleave with addQueue or remove.
                            synchronized (QueueVoicePlayerManager.this) {
                                voiceQueue.clear();
                            }
                            EventBus.getDefault().post(new MediaPlayEvent(0));
                        }
                        break;
                }
            }
        };
    }

    public void setCallSpeed(float speedMode) {
        if (soundPlayerEngine != null) {
            soundPlayerEngine.setSpeed(speedMode);
        }
    }

    public int getCurrentVoiceId() {
        return soundPlayerEngine != null ? (int) soundPlayerEngine.getVoicePackageId() : 0;
    }

    /**
     * Passes isOffline to the engine as the table status and uses the same preference key as init
     * for the default id. It then rewrites every stored CustomVoiceInfo: status is 1 only for the
     * matching id, and downloadComplete is recomputed from the files on disk.
     */
    public void checkoutPackage(long voiceId, int isOffline) {
        if (soundPlayerEngine != null) {
            int defaultVoiceId = PreferencesUtils.getInt(CommonUtilsKt.app(),"SP_CALL_VOICE_PACKAGE_CONFIG" + voiceId, 0);
            soundPlayerEngine.setVoicePackageId(voiceId, isOffline, defaultVoiceId);
        }
        EventBus.getDefault().post(new CheckoutCallPackageEvent(voiceId));
        ShopConfigManager.getInstance().setCustomVoicePackageId(voiceId);
        ShopConfigManager.getInstance().setCustomVoiceTableStatus(isOffline);

        List<CustomVoiceInfo> customVoiceInfos = CommonUtilsKt.customVoiceInfoDao().loadAll();
        if (customVoiceInfos == null || customVoiceInfos.size() == 0) {
            return;
        }
        for (CustomVoiceInfo customVoiceInfo : customVoiceInfos) {
            if (customVoiceInfo.getId() == voiceId) {
                customVoiceInfo.status = 1;
            } else {
                customVoiceInfo.status = 0;
            }
            customVoiceInfo.downloadComplete = QueueVoiceUtils.checkoutVoiceFilesComplete(customVoiceInfo.id) ? 1 : 0;
            CommonUtilsKt.customVoiceInfoDao().insertOrReplace(customVoiceInfo);
        }


    }

    /**
     * 添加到后台播报队列
     */
    public synchronized void addQueue(String content) {
        // Each number is queued callNumberTimes times. For example, a value of 2 with "A12" gives
        // [A12, A12]. A value of 0 adds nothing, but the message may still go out, and playInQueue
        // then finds the queue empty and posts MediaPlayEvent(0).
        CommonUtilsKt.sendNovaCodeLogI(QueueVoicePlayerManager.class, "addQueue", content);
        if (voiceQueue == null) {
            voiceQueue = new ArrayList<>();
        }
        for (int i = 0; i < ShopConfigManager.getInstance().getConfigDetail().callNumberTimes; i++) {
            voiceQueue.add(content);
        }
        String voiceStatus = soundPlayerEngine.isPlaying() ? "isPlaying" : "allStop";
        CommonUtilsKt.sendNovaCodeLogI(QueueVoicePlayerManager.class, "addQueue isPlaying", voiceStatus);
        // Starts the playback chain only when the engine is idle and no ACTION_PLAY is pending.
        // Otherwise the onPlayEnd chain picks up the new entries, so two chains never run at once.
        if (!soundPlayerEngine.isPlaying() && !handler.hasMessages(ACTION_PLAY)) {
            CommonUtilsKt.sendNovaCodeLogI(QueueVoicePlayerManager.class, "addQueue sendMessage", content);
            Message message = Message.obtain();
            message.what = ACTION_PLAY;
            handler.sendMessage(message);
            EventBus.getDefault().post(new MediaPlayEvent(1));
        }
    }

    /**
     * 删除待播报和正在播播的语音
     */
    public synchronized void remove(String content) {
        CommonUtilsKt.sendNovaCodeLogI(QueueVoicePlayerManager.class, "remove", content);
        if (voiceQueue != null && voiceQueue.size() > 0) {
            // Loops because List.remove drops only one occurrence per call.
            while (voiceQueue.contains(content)) {
                voiceQueue.remove(content);
            }
        }
        // playingContent holds the formatted string, so content is formatted before comparing.
        // After stopping, a new ACTION_PLAY is sent if the engine reports idle so the rest of the
        // queue continues.
        if (!TextUtils.isEmpty(playingContent) && (playingContent.equals(QueueVoiceUtils.formatQueueVoiceContent(content)) || isSingleCall && playingContent.contains(content))) {
            stopVoice();
            if (!soundPlayerEngine.isPlaying()) {
                Message message = Message.obtain();
                message.what = ACTION_PLAY;
                handler.sendMessage(message);
                EventBus.getDefault().post(new MediaPlayEvent(1));
            }
        }
    }

    /**
     * 清除播报队列中所有语音
     */
    public synchronized void stop() {
        // Drops every pending entry and stops the current sound.
        if (voiceQueue != null && voiceQueue.size() > 0) {
            voiceQueue.clear();
        }
        stopVoice();
    }

    /**
     * Posts StopCallVoiceEvent even when there is no engine.
     */
    private void stopVoice() {
        if (soundPlayerEngine != null) {
            soundPlayerEngine.stopVoice();
        }

        EventBus.getDefault().post(new StopCallVoiceEvent(1L));
    }



    /**
     * 播报内容
     */
    public void playByClient(String content) {
        // Plays directly, outside the queue and without the QueueVoiceData event, but still
        // records playingContent so remove can stop it.
        if (!TextUtils.isEmpty(content) && soundPlayerEngine != null) {
            soundPlayerEngine.playVoice(content);
            playingContent = content; //记录内容

        }
    }

    /**
     * Queue-side playback. It announces the content through QueueVoiceData before the engine plays
     * it.
     */
    private void play(String content) {
        CommonUtilsKt.sendNovaCodeLogI(QueueVoicePlayerManager.class, "play", content);
        if (!TextUtils.isEmpty(content)) {
            EventBus.getDefault().post(new QueueVoiceData(content));
            if (soundPlayerEngine != null) {
                soundPlayerEngine.playVoice(content);
                playingContent = content; //记录内容
            }
        }
    }

    /**
     * 从队列中取出语音并播报
     */
    private synchronized void playInQueue() {
        // Runs on the handler thread once per ACTION_PLAY, and each call plays exactly one string
        // or ends the chain.
        CommonUtilsKt.sendNovaCodeLogI(QueueVoicePlayerManager.class, "playInQueue", HoraiInitApp.getGson().toJson(voiceQueue));
        if (voiceQueue != null && voiceQueue.size() > 0) {
            isCalling = true;
            String content;
            // Prompt round: plays the prompt token alone and leaves the queue untouched until the
            // next round.
            if (isDing) {
                content = HoraiSoundPlayerEngine.APPEND_VOICE_PRE; //叮的声音
                isDing = false;
                Log.e("peddingVoice", "=" + content);
            } else {
                // Iterates over a copy, because the merge branches remove from voiceQueue while
                // walking the entries.
                final List<String> temp = new ArrayList<>(voiceQueue);
                if (temp.size() == 0) {
                    EventBus.getDefault().post(new MediaPlayEvent(0));
                    return;
                }
                String ds = temp.get(0);
                // Empty entries are dropped and the method runs again. This re-entry is allowed
                // because the monitor is reentrant.
                if(TextUtils.isEmpty(ds)) {
                    voiceQueue.remove(ds);
                    playInQueue();
                    return;
                }
                final StringBuilder ss = new StringBuilder();
                // With merge on, a queue holding copies of a single number is played as one
                // string. Otherwise each distinct number is taken once.
                if(ShopConfigManager.getInstance().isMergeCallConfig()) {
                    boolean isSingle = true;
                    for (String item : temp) {
                        if (!ds.equals(item)) {
                            isSingle = false;
                            break;
                        }
                    }
                    // For example, [A12, A12] at normal speed gives "A12%!A12", and the queue is
                    // cleared.
                    if (isSingle) {
                        isSingleCall = true;
                        boolean isFirst = true;
                        for (int i = 0; i < temp.size(); i++) {
                            if (!isFirst && ShopConfigManager.getInstance().getCallSpeedMode() != CommonConstants.Companion.getCALL_SPEED_MOST_MOSTFAST() && ShopConfigManager.getInstance().getCallSpeedMode() != CommonConstants.Companion.getCALL_SPEED_MOSTFAST()) {
                                ss.append(HoraiSoundPlayerEngine.APPEND_VOICE_SPACE).append("!");
                            }
                            isFirst = false;
                            ss.append(ds);
                        }
                        voiceQueue.clear();
                    } else {
                        // For example, [A12, A12, B3, B3] gives "%!A12%!B3" and leaves [A12, B3],
                        // because one copy of each number is removed. The next batch, after
                        // another prompt, plays the same string again.
                        isSingleCall = false;
                        List<String> used = new ArrayList<>();
                        for (String item : temp) {
                            if(!TextUtils.isEmpty(item) && !used.contains(item)) {
                                if (ShopConfigManager.getInstance().getCallSpeedMode() != CommonConstants.Companion.getCALL_SPEED_MOST_MOSTFAST() && ShopConfigManager.getInstance().getCallSpeedMode() != CommonConstants.Companion.getCALL_SPEED_MOSTFAST()) {
                                    ss.append(HoraiSoundPlayerEngine.APPEND_VOICE_SPACE).append("!");
                                }
                                ss.append(item);
                                used.add(item);
                                voiceQueue.remove(item);
                            }
                        }
                    }
                } else {
                    // Without merge, only the head number is played and one copy of it is removed.
                    // For example, [A12, A12] plays "%!A12" twice, with a prompt before each.
                    if (ShopConfigManager.getInstance().getCallSpeedMode() != CommonConstants.Companion.getCALL_SPEED_MOST_MOSTFAST() && ShopConfigManager.getInstance().getCallSpeedMode() != CommonConstants.Companion.getCALL_SPEED_MOSTFAST()) {
                        ss.append(HoraiSoundPlayerEngine.APPEND_VOICE_SPACE).append("!");
                    }
                    ss.append(ds);
                    voiceQueue.remove(ds);
                    isSingleCall = true;
                }

                // The next round plays the prompt again before the following batch.
                isDing = true;
                content = ss.toString();
                content = QueueVoiceUtils.formatQueueVoiceContent(content);
            }
            play(content);
        } else {
            // Empty queue: the chain stops here until addQueue or remove sends a new message.
            isCalling = false;
            EventBus.getDefault().post(new MediaPlayEvent(0));
        }
    }

    @Override
    public void onPlayStart(String content) {

    }

    /**
     * 播报结束，从队列中取出新的播报
     */
    @Override
    public void onPlayEnd(String content) {
        // Continues the chain by sending the next ACTION_PLAY. A callback with empty content is
        // ignored.
        if (!TextUtils.isEmpty(content)) {
            CommonUtilsKt.sendNovaCodeLogI(QueueVoicePlayerManager.class, "onPlayEnd", content);
            if (handler != null) {
                Message message = Message.obtain();
                message.what = ACTION_PLAY;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onPlayError(PlayErrorInfo errorInfo, String content) {
        Log.e("QueueVoicePlayerManager", errorInfo.getErrorInfo());
        CommonUtilsKt.sendNovaCodeLog(QueueVoicePlayerManager.class, errorInfo.getErrorInfo());
    }


    /**
     * Drops the engine reference. setCallSpeed, getCurrentVoiceId, stopVoice, play and
     * playByClient then skip their engine calls.
     */
    public void release() {
        if (soundPlayerEngine != null) {
            soundPlayerEngine.release();
            soundPlayerEngine = null;
        }
    }

    /**
     * Reports whether the queue chain was running as of the last playInQueue.
     */
    public boolean isCalling() {
        return isCalling;
    }
}
