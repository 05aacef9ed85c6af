/*
 * Receives download progress together with one of the update states below; DialogType names two
 * dialog outcomes.
 */
package com.dianping.edmobile.base.update.download;

public interface UpdateCallback {
    void onDownloadChange(UpdateStatus status, int progress);

    public static enum DialogType {
        CANCEL,
        COMPLETE;

    }

    public static enum UpdateStatus {
        UPDATED,
        TO_UPDATE,
        DOWNLOADING,
        DOWNLOAD_SUCCESS,
        DOWNLOAD_FAIL;
    }
}
