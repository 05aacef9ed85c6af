/*
 * Forwards playback calls to MediaPlayService through the binder it receives after binding. The
 * constructor starts the service and binds to it. PlayServiceConnection stores the binder when
 * connected and clears it when disconnected. Until the binder arrives, and after a disconnect, the
 * play, stop and start methods do nothing and isPlaying returns false, so calls made right after
 * getInstance can be lost.
 */
package com.dianping.horai.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dianping.horai.model.BroadcastInfo;
import com.dianping.horai.service.MediaPlayService;

public class MediaManager {

    private static volatile MediaManager instance;
    private MediaPlayService.MediaBinder mediaBinder;
    private PlayServiceConnection serviceConnection;

    /**
     * The context of the first call starts and binds the service; contexts passed later are
     * ignored.
     */
    public static MediaManager getInstance(Context pContext) {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager(pContext);
                }
            }
        }
        return instance;
    }

    public void init(Context pContext) {
        Intent intent = new Intent(pContext, MediaPlayService.class);
        // Starting the service before binding keeps it running as a started service, independent
        // of this binding.
        pContext.startService(intent);
        bindMediaService(pContext);
    }

    public MediaManager(Context pContext) {
        init(pContext);
    }

    private void bindMediaService(Context pContext) {
        Intent intent = new Intent();
        intent.setClass(pContext, MediaPlayService.class);
        serviceConnection = new PlayServiceConnection();
        // BIND_AUTO_CREATE creates the service if needed. The binder is delivered later, on the
        // main thread, through onServiceConnected.
        pContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void startMediaService() {
        if (mediaBinder != null) {
            mediaBinder.startPlay();
        }
    }

    public void play(long id, String title, String content, String path, int type) {
        if (mediaBinder != null) {
            mediaBinder.play(id, title, content, path, type);
        }
    }

    public void play(long id, String title, String content, String path, int type,
                     int repeat, int repeatInterval) {
        if (mediaBinder != null) {
            mediaBinder.play(id, title, content, path, type, repeat, repeatInterval);
        }
    }

    public void play(BroadcastInfo info) {
        if (mediaBinder != null) {
            mediaBinder.play(info);
        }
    }

    public void stop() {
        if (mediaBinder != null) {
            mediaBinder.stop();
        }
    }

    public boolean isPlaying(long plansId) {
        if (mediaBinder != null) {
            return mediaBinder.isPlaying(plansId);
        }
        return false;
    }

    class PlayServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to return a MediaPlayService.MediaBinder from onBind
            // within the same process.
            mediaBinder = (MediaPlayService.MediaBinder)service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mediaBinder != null) {
                mediaBinder = null;
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {

        }
    }
}
