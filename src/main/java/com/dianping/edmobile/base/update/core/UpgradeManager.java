/*
 * Contract that UpDatePresenter delegates to: version comparison, download start and cancel,
 * install checks, persisted update status and a single status callback. In UpGradeMangerImpl,
 * isHasUpdate also changes status and may reset state or delete files, so it is more than a query.
 */
package com.dianping.edmobile.base.update.core;

import android.content.Context;

import com.dianping.edmobile.base.update.download.UpdateCallback;
import com.dianping.edmobile.base.update.model.DownloadInfo;
import com.dianping.edmobile.base.update.model.UpdateApkInfoData;
import com.dianping.monitor.MonitorService;

/**
 * 更新管理器
 */
public interface UpgradeManager {
    boolean isHasUpdate();

    void update(UpdateType type);

    void preDownload(String url, UpdateType type);

    void downLoad(String url, UpdateType type);

    void cancel();

    void reset();

    void preInStall(Context context);

    void install(String path);

    UpdateApkInfoData getUpdateInfo();

    void setUpdateApkInfo(UpdateApkInfoData updateApkInfo);

    int getCurrentCode();

    /**
     * Returns the code just set.
     */
    int serCurrentVersionCode(int currectVersionCode);

    MonitorService getMonitorService();

    boolean isUpdateApkOK();

    void setUpdateStatus(UpdateCallback.UpdateStatus status);

    UpdateCallback getUpdateCallback();

    void setUpdateCallback(UpdateCallback dUpdateCallback);

    DownloadInfo getDownloadInfo();
}
