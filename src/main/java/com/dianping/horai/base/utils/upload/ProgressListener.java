/*
 * Receives an upload task's byte progress, completion flag or failure message.
 */
package com.dianping.horai.base.utils.upload;

public interface ProgressListener {
    void onProgress(String filename, int taskId, long total, long remaining, boolean done);

    void onFail(int taskId,String errorMsg);
}
