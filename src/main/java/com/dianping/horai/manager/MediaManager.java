/*
 * Fronts a MediaPlayService that plays broadcast announcements. Construction starts the service
 * and binds to it, and the binder handed back in the connection callback receives every playback
 * call except resume. Until onServiceConnected has run, mediaBinder is null: commands are skipped,
 * and queries return false or null. Only the repeat-and-interval loop logs that miss.
 * Disconnection clears the binder again, which puts the manager back in that no-op state.
 */
package com.dianping.horai.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dianping.horai.model.BroadcastInfo;
import com.dianping.horai.service.MediaPlayService;
import com.dianping.horai.sound.broadcastplayer.BroadcastPlayer;
import com.dianping.horai.base.sound.broadcastplayer.IPlayer;
import com.dianping.horai.base.sound.broadcastplayer.OnPlayingListener;
import com.dianping.horai.utils.CommonUtilsKt;

import java.util.List;

public class MediaManager implements IPlayer<BroadcastInfo> {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built instance.
     */
    private static volatile MediaManager instance;

    /**
     * Every guarded method reads this field at call time, so one call may reach the service while
     * a call made moments earlier was dropped.
     */
    private MediaPlayService.MediaBinder mediaBinder;

    private PlayServiceConnection serviceConnection;

    /**
     * The context matters only on the call that creates the instance; later callers' contexts are
     * ignored.
     */
    public static MediaManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The service is started before it is bound, so it keeps running as a started service even
     * after this binding goes away.
     */
    public void init(Context context) {
        Intent intent=new Intent(context,MediaPlayService.class);
        context.startService(intent);
        bindMediaService(context);
    }

    /**
     * Each direct construction starts and binds the service again, apart from the shared instance.
     */
    public MediaManager(Context context) {
        init(context);
    }

    private void bindMediaService(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MediaPlayService.class);
        serviceConnection = new PlayServiceConnection();
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    class PlayServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast relies on MediaPlayService returning its MediaBinder from onBind; any other
            // binder type throws ClassCastException here.
            mediaBinder = (MediaPlayService.MediaBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (mediaBinder != null) {
                mediaBinder = null;
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {

        }
    }

    @Override
    public void setOnPlayListener(OnPlayingListener<BroadcastInfo> onPlayListener) {
        if (mediaBinder != null) {
            mediaBinder.setOnPlayListener(onPlayListener);
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaBinder != null ? mediaBinder.isPlaying() : false;
    }

    @Override
    public void playBroadCastLoop(List<BroadcastInfo> broadcastInfos, OnPlayingListener<BroadcastInfo> onPlayingListener) {
        if (mediaBinder != null) {
            mediaBinder.playBroadCastLoop(broadcastInfos, onPlayingListener);
        }
    }

    @Override
    public void playBroadCastLoop(List<BroadcastInfo> broadcastInfos, int repate, int interval, OnPlayingListener<BroadcastInfo> onPlayingListener) {
        // The parameters are logged before the binder check, so the log shows the request even
        // when nothing plays.
        CommonUtilsKt.sendNovaCodeLogI(MediaManager.class, "playBroadCastLoop", "repate:" + repate + ",interval:" + interval);
        if (mediaBinder != null) {
            mediaBinder.playBroadCastLoop(broadcastInfos, repate, interval, onPlayingListener);
        } else {
            CommonUtilsKt.sendNovaCodeLogI(MediaManager.class, "playBroadCastLoop else", "mediaBinder == null");
        }
    }

    @Override
    public void playSingleOne(BroadcastInfo broadcastInfo, OnPlayingListener<BroadcastInfo> onPlayingListener) {
        if (mediaBinder != null) {
            mediaBinder.playSingleOne(broadcastInfo, onPlayingListener);
        }
    }

    @Override
    public BroadcastInfo getCurrentPlaying() {
        if (mediaBinder != null) {
            return mediaBinder.getCurrentPlaying();
        }
        return null;
    }

    @Override
    public void resume() {
        // Goes straight to the BroadcastPlayer singleton instead of the binder, so resume does not
        // depend on the service being connected.
        BroadcastPlayer.getInstance().resume();
    }

    @Override
    public void pauseBro(boolean isMediaCall) {
        if (mediaBinder != null) {
            mediaBinder.pauseBro(isMediaCall);
        }
    }

    @Override
    public void stopAll() {
        if (mediaBinder != null) {
            mediaBinder.stopAll();
        }
    }

    @Override
    public boolean isLoopPlay() {
        return mediaBinder != null ? mediaBinder.isLoopPlay() : false;
    }
}
