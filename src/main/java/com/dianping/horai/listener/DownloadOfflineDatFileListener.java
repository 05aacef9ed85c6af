/*
 * Relays the stages of an offline resource download to the matching downloadTTS methods of a
 * BroadcastDownloadDialog: start, success with a total, error and progress. Like the MP3 listener,
 * it holds the dialog weakly and ignores callbacks once the dialog is gone.
 */
package com.dianping.horai.listener;

import com.dianping.horai.base.manager.OfflineResourceManger;
import com.dianping.horai.view.BroadcastDownloadDialog;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.Nullable;

public class DownloadOfflineDatFileListener implements OfflineResourceManger.DownloadListener {
    private WeakReference<BroadcastDownloadDialog> downloadListenerWeakReference;

    public DownloadOfflineDatFileListener(BroadcastDownloadDialog broadcastDownloadDialog) {
        downloadListenerWeakReference = new WeakReference<>(broadcastDownloadDialog);
    }

    @Override
    public void onStart() {
        if (downloadListenerWeakReference != null && downloadListenerWeakReference.get() != null) {
            downloadListenerWeakReference.get().downloadTTSOnStart();
        }
    }

    @Override
    public void onSuccess(long total) {
        if (downloadListenerWeakReference != null && downloadListenerWeakReference.get() != null) {
            downloadListenerWeakReference.get().downloadTTSOnSuccess(total);
        }
    }

    /**
     * The message may be null and is passed on as is, so handling null is up to the dialog.
     */
    @Override
    public void onError(@Nullable String message) {
        if (downloadListenerWeakReference != null && downloadListenerWeakReference.get() != null) {
            downloadListenerWeakReference.get().downloadTTSOnError(message);
        }
    }

    @Override
    public void onProgress(float progress) {
        if (downloadListenerWeakReference != null && downloadListenerWeakReference.get() != null) {
            downloadListenerWeakReference.get().downloadTTSOnProgress(progress);
        }
    }
}
