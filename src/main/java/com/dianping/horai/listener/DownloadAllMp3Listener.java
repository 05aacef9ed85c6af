/*
 * Forwards the results of a download of all MP3 files to a BroadcastDownloadDialog. Each callback
 * goes to the matching downloadAllMp3 method with its arguments unchanged. The dialog is held only
 * through a weak reference, so a pending download does not keep it alive, and once the dialog has
 * been collected every callback is dropped.
 */
package com.dianping.horai.listener;

import com.dianping.horai.base.manager.DownloadManager;
import com.dianping.horai.view.BroadcastDownloadDialog;

import java.lang.ref.WeakReference;

public class DownloadAllMp3Listener implements DownloadManager.DownloadListener2 {
    /**
     * Set once in the constructor. get() returns null after the dialog is collected, and each
     * callback checks for that.
     */
    private WeakReference<BroadcastDownloadDialog> broadcastDownloadDialogWeakReference;

    public DownloadAllMp3Listener(BroadcastDownloadDialog broadcastDownloadDialog) {
        broadcastDownloadDialogWeakReference = new WeakReference<>(broadcastDownloadDialog);
    }

    @Override
    public void onSuccess(long total) {
        if (broadcastDownloadDialogWeakReference != null && broadcastDownloadDialogWeakReference.get() != null) {
            broadcastDownloadDialogWeakReference.get().downloadAllMp3OnSuccess(total);
        }
    }

    @Override
    public void onError(String message) {
        if (broadcastDownloadDialogWeakReference != null && broadcastDownloadDialogWeakReference.get() != null) {
            broadcastDownloadDialogWeakReference.get().downloadAllMp3OnError(message);
        }
    }

    @Override
    public void onProgress(float progress) {
        if (broadcastDownloadDialogWeakReference != null && broadcastDownloadDialogWeakReference.get() != null) {
            broadcastDownloadDialogWeakReference.get().downloadAllMp3OnProgress(progress);
        }
    }

    /**
     * Count-based progress, passed on as current and total alongside the fractional form above.
     */
    @Override
    public void onProgress(int current, int total) {
        if (broadcastDownloadDialogWeakReference != null && broadcastDownloadDialogWeakReference.get() != null) {
            broadcastDownloadDialogWeakReference.get().downloadAllMp3OnProgress(current, total);
        }
    }
}
