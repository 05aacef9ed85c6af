// Stand-in for the app-update service: every check answers that no newer version exists; nothing is downloaded or installed.
package com.meituan.android.uptodate;

import android.content.Context;
import android.util.Log;

import com.meituan.android.uptodate.interfac.OnUpdateInfoCallBack;
import com.meituan.android.uptodate.interfac.OnViewStateChangeListener;
import com.meituan.android.uptodate.model.VersionInfo;

import java.util.Map;

public final class UpdateManagerV2 {
    private static final String TAG = "UpdateManagerV2";
    private static final int STATE_DOWNLOAD_ERROR = 8;
    private static volatile UpdateManagerV2 instance;
    private static volatile boolean debug;
    private String uuid;
    private int updateWay;
    private String reportType;
    private OnViewStateChangeListener viewListener;

    private UpdateManagerV2() {
    }

    public static UpdateManagerV2 getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateManagerV2.class) {
                if (instance == null) instance = new UpdateManagerV2();
            }
        }
        return instance;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public UpdateManagerV2 setUUID(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /** Asks for a newer version: the answer is always "none", with the caller's version as current. */
    public void getUpdateInfo(int versionCode, String channel, String appName, long userId, long cityId, boolean isManual,
                              Map<String, String> extraTags, OnUpdateInfoCallBack callBack) {
        VersionInfo info = new VersionInfo();
        info.isUpdated = false;
        info.currentVersion = versionCode;
        info.isManual = isManual;
        Log.d(TAG, "update check for " + appName + " " + versionCode + " (" + channel + "): no newer version");
        if (callBack != null) callBack.onUpdateInfoBack(info);
    }

    public UpdateManagerV2 updateWay(int way) {
        this.updateWay = way;
        return this;
    }

    public UpdateManagerV2 reportType(String type) {
        this.reportType = type;
        return this;
    }

    public UpdateManagerV2 registerViewListener(OnViewStateChangeListener listener) {
        this.viewListener = listener;
        return this;
    }

    public void unRegisterViewListener() {
        this.viewListener = null;
    }

    public void resetViewState() {
    }

    /** Starts the update described by info: there is never one to fetch, so the listener hears of a failure. */
    public void update(VersionInfo info, String md5) {
        download(false, uuid);
    }

    public void download(boolean silent, String uuid) {
        Log.d(TAG, "download requested: no newer version to download");
        OnViewStateChangeListener l = viewListener;
        if (l != null) l.onViewStateChange(STATE_DOWNLOAD_ERROR, null, new IllegalStateException("no newer version"));
    }

    public void cancel() {
    }

    public void installApk(Context context) {
        Log.d(TAG, "install requested: nothing was downloaded");
    }
}
