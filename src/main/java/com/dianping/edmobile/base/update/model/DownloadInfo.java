package com.dianping.edmobile.base.update.model;

import com.dianping.edmobile.base.update.download.UpdateCallback;

/** Where the update download stands: its status and progress in percent. */
public class DownloadInfo {
    private volatile UpdateCallback.UpdateStatus status;
    private volatile int pro;

    public UpdateCallback.UpdateStatus getStatus() {
        return status;
    }

    public void setStatus(UpdateCallback.UpdateStatus status) {
        this.status = status;
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = Math.max(0, Math.min(100, pro));
    }
}
