/*
 * Callbacks for one upload's life: start, progress, success with the resulting Photo, failure with
 * code and message, and a final end call that carries no task.
 */
package com.dianping.edmobile.base.imageupload;

public interface UploadListener {
    void onUploadStarted(UploadTask task);

    void onUploadProgress(UploadTask task, long total, long progress);

    void onUploadSucceed(UploadTask task, Photo photo);

    void onUploadFailed(UploadTask task, int errorCode, String errorMessage);

    void onUploadEnd();
}
