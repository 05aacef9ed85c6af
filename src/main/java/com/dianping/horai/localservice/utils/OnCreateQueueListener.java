/*
 * Callback for queue creation: onSuccess receives the created QueueInfo, onFail a status code and
 * message.
 */
package com.dianping.horai.localservice.utils;

import com.dianping.horai.base.model.QueueInfo;

public interface OnCreateQueueListener {
    public void onSuccess(QueueInfo queueInfo);
    public void onFail(int statusCode, String msg);
}
