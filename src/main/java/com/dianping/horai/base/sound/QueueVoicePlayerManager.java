/*
 * Holds one shared queue of call announcements and plays them one after another on a background
 * HandlerThread, through an engine that is chosen by the shop config. addQueue appends an entry
 * once per configured repeat and posts an ACTION_PLAY step. The step runs playInQueue, which
 * alternates a prefix chime with the next batch of entries. When the engine reports onPlayEnd,
 * another step is posted, and this goes on until a step finds the queue empty. At that point it
 * resumes the background broadcast that was paused for the call and notifies the listener.
 * voiceQueue is also the lock that guards both queue lists.
 */
package com.dianping.horai.base.sound;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.horai.base.constants.CheckoutCallPackageEvent;
import com.dianping.horai.base.constants.StopCallVoiceEvent;
import com.dianping.horai.base.constants.UpdateQueueEvent;
import com.dianping.horai.base.dataservice.QueueVoiceData;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.IManagerLife;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.CustomVoiceInfo;
import com.dianping.horai.base.sound.broadcastplayer.BroadcastPlayer;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QueueVoicePlayerManager implements VoicePlayCallback, IManagerLife {

    /**
     * Pending entries, with repeats kept as duplicates; also the monitor that addQueue, remove,
     * stop, playInQueue and checkInCall synchronise on.
     */
    private final List<String> voiceQueue = new ArrayList<>();
    /**
     * Entries included in the announcement currently playing; cleared at the start of every play
     * step, so it is empty while the chime plays.
     */
    private final List<String> currentVoiceQueue = new ArrayList<>();
    private static final int ACTION_PLAY = 2049;
    private static volatile QueueVoicePlayerManager instance;
    private OnVoicePlayerListener onVoicePlayerListener;
    private CallPlayerEngineImp soundPlayerEngine;
    /**
     * True means the next step plays the prefix chime; a content step sets it back to true, so
     * chime and content alternate.
     */
    private boolean isDing = true;
    private Handler handler;
    private HandlerThread handlerThread = new HandlerThread("play_media");
    /**
     * Last string handed to the engine, already formatted; remove compares against it to decide
     * whether to stop playback.
     */
    private String playingContent;
    private boolean isCalling = false;
    private boolean isSingleCall = false;

    /**
     * Builds the engine before starting the play thread, and registers with AppLifeManager so that
     * onDestroy stops playback.
     */
    private QueueVoicePlayerManager() {
        init(CommonUtilsKt.app());
        initThread();
        AppLifeManager.getInstance().register(this);
    }

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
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
     * Call media model 1 selects HoraiCallPlayerEngine; any other value selects
     * HoraiSoundPlayerEngine. The default package id is read from preferences under the key prefix
     * plus the package id, for example package 12 reads "SP_CALL_VOICE_PACKAGE_CONFIG12", and 0
     * when unset.
     */
    public void init(Context context) {
        if (ShopConfigManager.getInstance().getCallMediaModel() == 1) {
            soundPlayerEngine = new HoraiCallPlayerEngine(context);
        } else {
            soundPlayerEngine = new HoraiSoundPlayerEngine(context);
        }
        long voicePackageId = ShopConfigManager.getInstance().getCustomVoicePackageId();
        int defaultVoicePackageId = PreferencesUtils.getInt(CommonUtilsKt.app(), "SP_CALL_VOICE_PACKAGE_CONFIG" + voicePackageId, 0);
        soundPlayerEngine.setVoicePackageId(voicePackageId, ShopConfigManager.getInstance().getCustomVoiceTableStatus(), defaultVoicePackageId);
        soundPlayerEngine.setPlayCallback(this);
        Float callSpeed = ShopConfigManager.getInstance().getCallSpeedMode();
        soundPlayerEngine.setSpeed(callSpeed);
    }

    @Override
    public void onDestroy() {
        stop();
    }

    /**
     * Any throwable during a step clears the pending queue and resumes the broadcast, so a failure
     * does not leave it paused with entries stuck in the queue.
     */
    private void initThread() {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case ACTION_PLAY:
                        try {
                            playInQueue();
                        } catch (Throwable throwable) {
                            CommonUtilsKt.sendNovaCodeLog(QueueVoicePlayerManager.class,"handleMessage throwable:", throwable.getMessage());
                            voiceQueue.clear();
                            BroadcastPlayer.getInstance().resume();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void setCallSpeed(float speed) {
        if (soundPlayerEngine != null) {
            soundPlayerEngine.setSpeed(speed);
        }
    }

    /**
     * Narrows the engine's long package id to int.
     */
    public int getCurrentVoiceId() {
        if(soundPlayerEngine != null) {
            return (int) soundPlayerEngine.getVoicePackageId();
        }
        return 0;
    }

    /**
     * Switches the engine to the package, saves it in the shop config, then marks only the
     * matching stored package as status 1, marks the others 0, and refreshes each package's
     * download flag. The CheckoutCallPackageEvent is posted only when stored packages exist,
     * because of the early return.
     */
    public void checkoutPackage(long packageId, int status) {
        if(soundPlayerEngine != null) {
            int defaultVoicePackageId = PreferencesUtils.getInt(CommonUtilsKt.app(), "SP_CALL_VOICE_PACKAGE_CONFIG" + packageId, 0);
            soundPlayerEngine.setVoicePackageId(packageId, status, defaultVoicePackageId);
        }
        ShopConfigManager.getInstance().setCustomVoicePackageId(packageId);
        ShopConfigManager.getInstance().setCustomVoiceTableStatus(status);
        List<CustomVoiceInfo> customVoiceInfoList = CommonUtilsKt.customVoiceInfoDao().loadAll();
        if (customVoiceInfoList == null || customVoiceInfoList.size() == 0) {
            return;
        }
        for (CustomVoiceInfo info : customVoiceInfoList) {
            if (info.getVoicePacketId() == packageId) {
                info.status = 1;
            } else {
                info.status = 0;
            }
            info.downloadComplete = QueueVoiceUtils.checkoutVoiceFilesComplete(info.getVoicePacketId()) ? 1 : 0;
            CommonUtilsKt.customVoiceInfoDao().insertOrReplace(info);
        }
        EventBus.getDefault().post(new CheckoutCallPackageEvent(packageId));
    }

    /**
     * A configured repeat count of 0 is treated as 1; with 3, the content is queued three times
     * and merged or played separately by playInQueue.
     */
    public void addQueue(String content) {
        synchronized (voiceQueue) {
            int callTimes = ShopConfigManager.getInstance().getConfigDetail().callNumberTimes;
            if (callTimes == 0)
                callTimes = 1;
            for (int i = 0; i < callTimes; i++) {
                voiceQueue.add(content);
            }
            // The handler is kicked only when the engine is idle and no play step is pending;
            // otherwise onPlayEnd or the pending step continues the queue.
            if (!soundPlayerEngine.isPlaying() && !handler.hasMessages(ACTION_PLAY)) {
                Message message = Message.obtain();
                message.what = ACTION_PLAY;
                handler.sendMessage(message);
                BroadcastPlayer.getInstance().pauseBro(true);
            }
        }
    }

    /**
     * List.remove(Object) drops only the first match, so the loops repeat until every copy is
     * gone; currentVoiceQueue is cleaned only when voiceQueue is non-empty.
     */
    public void remove(String content) {
        synchronized (voiceQueue) {
            if (voiceQueue != null && voiceQueue.size() > 0) {
                while (voiceQueue.contains(content)) {
                    voiceQueue.remove(content);
                }
                while (currentVoiceQueue.contains(content)) {
                    currentVoiceQueue.remove(content);
                }
            }
            // 使客户端取消单个等号也能停止播放
            if (!TextUtils.isEmpty(playingContent) && (playingContent.equals(QueueVoiceUtils.formatQueueVoiceContent(content)) || (isSingleCall && playingContent.contains(content)))) {
                // After stopping the matching announcement, a step is posted if the engine is
                // idle, so the queue continues with the next entry.
                stopVoice();
                if (!soundPlayerEngine.isPlaying()) {
                    Message message = Message.obtain();
                    message.what = ACTION_PLAY;
                    handler.sendMessage(message);
                    BroadcastPlayer.getInstance().pauseBro(true);
                }
            }
        }
    }

    public void stop() {
        synchronized (voiceQueue) {
            if (voiceQueue != null && voiceQueue.size() > 0) {
                voiceQueue.clear();
            }
            stopVoice();
        }
    }

    /**
     * The StopCallVoiceEvent is posted even when there is no engine.
     */
    private void stopVoice() {
        if (soundPlayerEngine != null) {
            soundPlayerEngine.stopVoice();
        }
        EventBus.getDefault().post(new StopCallVoiceEvent(1L));
    }

    /**
     * Plays directly, outside the queue, with no QueueVoiceData event and no listener call; it
     * still records playingContent so that remove can stop it.
     */
    public void playByClient(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (soundPlayerEngine != null) {
            soundPlayerEngine.playVoice(content);
            this.playingContent = content;
        }
    }

    /**
     * Announces the content through QueueVoiceData before starting the engine, then tells the
     * listener that playback has started.
     */
    private void play(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        EventBus.getDefault().post(new QueueVoiceData(content));
        if (soundPlayerEngine != null) {
            soundPlayerEngine.playVoice(content);
            this.playingContent = content;
        }
        if (null != onVoicePlayerListener) {
            onVoicePlayerListener.onPlayStart();
        }
    }

    /**
     * Runs one play step on the handler thread: the chime, a batch of queued entries, or the
     * end-of-queue handling.
     */
    private void playInQueue() {
        synchronized (voiceQueue) {
            currentVoiceQueue.clear();
            if (voiceQueue != null && voiceQueue.size() > 0) {
                isCalling = true;
                // With the chime turned off in config, isDing is forced false, so every step plays
                // content.
                if (!ShopConfigManager.getInstance().isPlayDing()) {
                    isDing = false;
                }
                String content;
                if (isDing) {
                    content = HoraiSoundPlayerEngine.APPEND_VOICE_PRE;
                    isDing = false;
                } else {
                    List<String> tmp = new ArrayList<>(voiceQueue);
                    if (tmp.size() == 0) {
                        BroadcastPlayer.getInstance().resume();
                        return;
                    }
                    String single = tmp.get(0);
                    // Empty entries are dropped and the step retries at once; the lock is
                    // reentrant, so the recursive call can take it again.
                    if (TextUtils.isEmpty(single)) {
                        voiceQueue.remove(single);
                        playInQueue();
                        return;
                    }
                    StringBuilder builder = new StringBuilder();
                    if (ShopConfigManager.getInstance().isMergeCallConfig()) {
                        //检查是否都是同一个
                        boolean isSame = true;
                        for (String item : tmp) {
                            if (!single.equals(item)) {
                                isSame = false;
                                break;
                            }
                        }

                        // With merging on, a queue of [A, A, A] is announced as "AAA" and cleared;
                        // a mixed queue is handled in the else branch.
                        if (isSame) {
                            isSingleCall = true;
                            for (int i = 0; i < tmp.size(); i++) {
                                builder.append(single);
                                currentVoiceQueue.add(single);
                            }
                            voiceQueue.clear();
                        } else {
                            isSingleCall = false;
                            List<String> alreadyPlay = new ArrayList<>();
                            // Mixed queue example [A, B, A]: announces "AB" and removes the first
                            // A and the B, leaving [A] for a later step.
                            for (String item : tmp) {
                                if (!TextUtils.isEmpty(item)) {
                                    if (!alreadyPlay.contains(item)) {
                                        builder.append(item);
                                        alreadyPlay.add(item);
                                        currentVoiceQueue.add(item);
                                        voiceQueue.remove(item);
                                    }
                                }
                            }
                        }
                    } else {
                        builder.append(single);
                        voiceQueue.remove(single);

                        currentVoiceQueue.add(single);
                        isSingleCall = true;
                    }

                    isDing = true;
                    content = QueueVoiceUtils.formatQueueVoiceContent(builder.toString());
                }
                play(content);
            } else {
                isCalling = false;
                BroadcastPlayer.getInstance().resume();
                EventBus.getDefault().post(new UpdateQueueEvent(true, "playInQueue"));
                if (null != onVoicePlayerListener) {
                    onVoicePlayerListener.onPlayEnd();
                }
            }
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPlayStart(String content) {

    }

    /**
     * Each finished announcement posts the next step; empty content is ignored and does not
     * advance the queue.
     */
    @Override
    public void onPlayEnd(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (handler != null) {
            Message message = Message.obtain();
            message.what = ACTION_PLAY;
            handler.sendMessage(message);
        }
    }

    /**
     * Only logs the error detail; advancing the queue is left to onPlayEnd.
     */
    @Override
    public void onPlayError(PlayErrorInfo errorInfo, String content) {
        CommonUtilsKt.sendNovaCodeLog(QueueVoicePlayerManager.class,errorInfo.getErrorInfo());
    }

    /**
     * Releases the engine and drops the reference; init creates a new one.
     */
    public void release() {
        if (soundPlayerEngine != null) {
            soundPlayerEngine.release();
            soundPlayerEngine = null;
        }
    }

    public boolean isCalling(){
        return isCalling;
    }

    /**
     * Converts text to the queued form by following each character with "!" and turning "V!I!P!"
     * into "vip!". For example, "A12" becomes "A!1!2!" and "VIP3" becomes "vip!3!". Only a whole
     * queued entry in that form counts as a match.
     */
    public boolean checkInCall(String text) {
        synchronized (voiceQueue) {
            if (voiceQueue.size() == 0 && currentVoiceQueue.size() == 0) {
                return false;
            }

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                sb.append(text.charAt(i));
                sb.append("!");
            }

            String srcText = sb.toString().replace("V!I!P!", "vip!");
            return voiceQueue.contains(srcText) || currentVoiceQueue.contains(srcText);
        }
    }

    /**
     * Same conversion as checkInCall, but it checks only the announcement now playing and does not
     * take the queue lock.
     */
    public boolean checkInCalling(String text) {
        if (currentVoiceQueue.size() == 0)
            return false;

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            sb.append(text.charAt(i));
            sb.append("!");
        }

        String srcText = sb.toString().replace("V!I!P!", "vip!");
        return currentVoiceQueue.contains(srcText);
    }

    /**
     * onPlayStart fires at the start of every queued step, chime included; onPlayEnd fires once,
     * when a step finds the queue empty.
     */
    public interface OnVoicePlayerListener {
        void onPlayStart();

        void onPlayEnd();
    }

    public void setOnVoicePlayerListener(OnVoicePlayerListener onVoicePlayerListener) {
        this.onVoicePlayerListener = onVoicePlayerListener;
    }
}
