/*
 * Runs the update state machine. It compares the server's UpdateApkInfoData with the installed
 * version code, persists download status and progress in the app_update preferences, and drives
 * DownLoadService with start intents for download and cancel. isHasUpdate sets the status from the
 * version comparison and a SHA-1 check of the stored install path. preDownload then either starts
 * a download or, when a verified APK is on disk and the service is idle, runs the install check.
 * That check runs checkApK on an io thread, reports to MonitorService and, on success, hands off
 * to UpDatePresenter.install. Status changes are announced to the callback held through the
 * presenter singleton, so UpDatePresenter.create must have run first.
 */
package com.dianping.edmobile.base.update.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.edmobile.base.update.DownLoadService;
import com.dianping.edmobile.base.update.download.UpdateCallback;
import com.dianping.edmobile.base.update.model.DownloadInfo;
import com.dianping.edmobile.base.update.model.UpdateApkInfoData;
import com.dianping.edmobile.base.update.utils.ApkUtils;
import com.dianping.edmobile.base.update.utils.SHA1Utils;
import com.dianping.edmobile.base.update.utils.SafetyUtils;
import com.dianping.edmobile.base.update.utils.ServiceUtils;
import com.dianping.edmobile.base.update.utils.ToastUtil;
import com.dianping.monitor.MonitorService;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpGradeMangerImpl implements UpgradeManager, UpDataConstans {
    /**
     * Marks a version code that was never set; isHasUpdate reports no update while it holds.
     */
    private static final int INVALID_VERSIONCODE = Integer.MIN_VALUE;

    private UpdateApkInfoData updateApkInfo = new UpdateApkInfoData();
    private boolean hasNewUpdate;
    /**
     * Starts at the constructor argument and can be replaced by serCurrentVersionCode.
     */
    private int versionCode = INVALID_VERSIONCODE;
    private Context context;
    private SharedPreferences mDownloadPreference;
    public MonitorService monitorService;
    private UpdateCallback mUpdateCallback;
    /**
     * In-memory copy of the persisted status and progress, restored in the constructor and written
     * together with the preferences by setUpdateStatus.
     */
    private DownloadInfo mDownloadInfo;
    private Application application;

    public UpGradeMangerImpl(@NonNull Application application, int versionCode, MonitorService monitorService) {
        this.application = application;
        this.context = application.getApplicationContext();
        this.monitorService = monitorService;
        this.versionCode = versionCode;

        mDownloadPreference = context.getSharedPreferences(PRE_NAME_UPDATE, Context.MODE_PRIVATE);
        // Static prefix on DownLoadService, set before any intent from this class reaches the
        // service; package com.example.app gives "app_update_com.example.app_".
        DownLoadService.APKFILE_PREFIX = PRE_NAME_UPDATE + "_" + context.getPackageName() + "_";
        initDownloadInfo(application);
    }

    private void initDownloadInfo(Context context) {
        mDownloadInfo = new DownloadInfo();
        // The stored value is an UpdateStatus ordinal written by setUpdateStatus; 0, the value
        // when nothing was saved yet, maps to the first constant.
        int statusOrdinal = mDownloadPreference.getInt(UPDATE_STATUS, 0);
        UpdateCallback.UpdateStatus dUpdateStatus = UpdateCallback.UpdateStatus.values()[statusOrdinal];
        mDownloadInfo.setStatus(dUpdateStatus);
        int pro = mDownloadPreference.getInt(UPDATE_PRO, 0);
        mDownloadInfo.setPro(pro);
    }

    /**
     * 检查是否有新的更新
     *
     * @return 是否是新版本
     */
    @Override
    public boolean isHasUpdate() {
        // Needs both a higher server version and a set current version: server 105 against current
        // 100 is an update, against 105 or an unset current it is not.
        hasNewUpdate = updateApkInfo.versionCode > versionCode && versionCode != INVALID_VERSIONCODE;
        //新版本高于已记录的下载版本，重置下载状态
        if (hasNewUpdate && updateApkInfo.versionCode > mDownloadPreference.getInt(KEY_VERSION, 0)) {
            reset();
        }
        //没有更新数据
        if (!hasNewUpdate) {
            // With no newer version, the APK at the stored install path is removed.
            deleteLocalApk();
        }
        UpdateCallback.UpdateStatus temStatus = mDownloadInfo.getStatus();
        // A running download keeps DOWNLOADING. Otherwise the status is recomputed: a verified
        // file gives DOWNLOAD_SUCCESS, a pending update gives TO_UPDATE, and no update gives
        // UPDATED.
        if (UpdateCallback.UpdateStatus.DOWNLOADING != temStatus) {
            if (hasNewUpdate) {
                if (isUpdateApkOK()) {
                    setUpdateStatus(UpdateCallback.UpdateStatus.DOWNLOAD_SUCCESS);
                } else {
                    setUpdateStatus(UpdateCallback.UpdateStatus.TO_UPDATE);
                }
            } else {
                setUpdateStatus(UpdateCallback.UpdateStatus.UPDATED);
            }
        }
        return hasNewUpdate;
    }

    /**
     * 外部调用入口
     *
     * @param type 更新类型
     */
    @Override
    public void update(UpdateType type) {
        NovaCodeLog.i(UpgradeManager.class, "update", "start download");
        // Fetches the URL from the current UpdateApkInfoData, so whatever setUpdateApkInfo stored
        // decides what is downloaded.
        preDownload(updateApkInfo.url, type);

    }

    @Override
    public void preDownload(String url, UpdateType type) {
        NovaCodeLog.i(UpGradeMangerImpl.class, "start to download url=" + url);
        if (TextUtils.isEmpty(url)) {
            NovaCodeLog.e(UpGradeMangerImpl.class, "download url is empty");
            return;
        }
        // bStopped is read as "no download running". A verified APK with an idle service goes
        // straight to the install check instead of a second download, and while a download runs
        // nothing new starts.
        if (isUpdateApkOK() && DownLoadService.bStopped) {
            preInStall(context);
            return;
        }
        if (DownLoadService.bStopped) {
            downLoad(url, type);
            return;
        }
        NovaCodeLog.i(UpGradeMangerImpl.class, "There is an application is downloading");
    }

    @Override
    public void downLoad(String url, UpdateType type) {
        try {
            Intent down = new Intent(context, DownLoadService.class);
            down.putExtra("url", url);
            // The type is sent as an ordinal, and null becomes Visibility, so the value depends on
            // UpdateType's declaration order.
            down.putExtra("type", (type == null ? UpdateType.Visibility : type).ordinal());
            down.putExtra("action", "com.dianping.app.SystemUpgradeService.DOWNLOAD");
            ServiceUtils.startService(context, down);
        } catch (Exception e) {
        }
    }

    /**
     * 取消下载
     */
    @Override
    public void cancel() {
        try {
            NovaCodeLog.i(UpGradeMangerImpl.class, "update", "apk download is cancel");
            Intent down = new Intent(application, DownLoadService.class);
            down.putExtra("action", "com.dianping.app.SystemUpgradeService.CANCEL");
            ServiceUtils.startService(application, down);
        } catch (Exception e) {
        }
    }

    /**
     * 重置
     */
    @Override
    public void reset() {
        cancel();
        // Clears every key in the app_update file: status, progress, recorded version and install
        // path. The in-memory DownloadInfo is left as it was.
        mDownloadPreference.edit().clear().apply();
    }

    @Override
    public void preInStall(Context context) {
        subscriIntstallApk(context);
    }

    @Override
    public void install(String path) {
        installApk(path);
    }

    @Override
    public UpdateApkInfoData getUpdateInfo() {
        return getUpdateApkInfo();
    }

    @Override
    public void setUpdateApkInfo(UpdateApkInfoData updateApkInfo) {
        // null keeps the previous info.
        if (updateApkInfo != null) {
            this.updateApkInfo = updateApkInfo;
        }
    }

    @Override
    public int getCurrentCode() {
        return currentCode();
    }

    @Override
    public int serCurrentVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return versionCode;
    }

    @Override
    public MonitorService getMonitorService() {
        return monitorService;
    }

    //是否下载完成
    @Override
    public boolean isUpdateApkOK() {
        // The install path is stored as a URI string and only its path part is used. The file must
        // exist and its SHA-1 must equal downloadFileSha1 of the current info.
        Uri uri = Uri.parse(mDownloadPreference.getString(KEY_INSTALLPATH, ""));
        File file = new File(uri.getPath());
        if (!file.exists()) {
            NovaCodeLog.e(UpGradeMangerImpl.class, "Local File not exists");
            return false;
        }
        //SHA1 校验
        if (!SHA1Utils.testSHA1(new File(uri.getPath()), getNewApkSha1())) {
            NovaCodeLog.e(UpGradeMangerImpl.class, "Local File SHA check not pass");
            return false;
        }
        return true;
    }

    //获取信息
    protected String getNewApkSha1() {
        return updateApkInfo.downloadFileSha1;
    }

    //安装前检查
    protected Observable<Integer> getInstall() {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Emits one check result and never calls onCompleted itself; if checkApK throws,
                // RxJava passes the exception to onError.
                subscriber.onStart();
                if (monitorService != null) {
                    // Reports code 405 before the check; the subscriber later reports 402, 201 or
                    // 403.
                    monitorService.pv4(0L, "home_update", 0, 0, 405, 0, 0, 0, null, null);
                }
                int state = checkApK(context, getInstallUri().getPath());
                subscriber.onNext(state);
            }
        });
    }

    /**
     * The check runs on the io scheduler and results arrive on the main thread. The toasts are shown
     * only when context is an Activity.
     */
    public Subscription subscriIntstallApk(final Context context) {
        return getInstall()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showToast(context, "安装环境检测中，请稍后...");
                    }

                    @Override
                    public void onCompleted() {
                        String error_apk_path = getInstallUri().getPath();
                        NovaCodeLog.e(UpGradeMangerImpl.class, "start install check finsh" + error_apk_path + ")");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure during the check deletes the local APK and sets TO_UPDATE, so
                        // a later preDownload downloads again instead of retrying the install.
                        String error_apk_path = getInstallUri().getPath();
                        NovaCodeLog.e(UpGradeMangerImpl.class, "start install fail：error apk path(" + error_apk_path + ")");
                        if (monitorService != null) {
                            monitorService.pv4(0L, "home_update", 0, 0, 402, 0, 0, 0, null, null);
                        }
                        deleteLocalApk();
                        UpDatePresenter.get().getUpgradeManager().setUpdateStatus(UpdateCallback.UpdateStatus.TO_UPDATE);
                    }

                    @Override
                    public void onNext(Integer resultCode) {
                        checkStatus(context, resultCode);
                    }
                });
    }

    //安装结果 进行校验
    private void checkStatus(Context context, Integer resultCode) {
        // Reports 201 for result 0 and 403 for any other result.
        if (monitorService != null) {
            monitorService.pv4(0L, "home_update", 0, 0, resultCode != 0 ? 403 : 201, 0, 0, 0, null, null);
        }
        switch (resultCode) {
            case 0:
                // The empty path makes installApk fall back to the stored install path; going
                // through the presenter adds the unknown-sources permission check.
                UpDatePresenter.get().install("");
                break;
            case 1:
                showToast(context, "升级包被恶意删除 请重新下载");
                NovaCodeLog.e(UpGradeMangerImpl.class, "start install fail：error apk path null");
                break;
            case 2:
                showToast(context, "升级包被恶意软件篡改，存在严重安全隐患，请重新升级下载安装");
                NovaCodeLog.e(UpGradeMangerImpl.class, "install fail：error apk checkPagakgeName not pass ");
                deleteLocalApk();//未知来源包，删除
                break;
            case 3:
                showToast(context, "升级包为盗版应用 请重新升级");
                NovaCodeLog.e(UpGradeMangerImpl.class, "install fail：error apk verify signatures fail");
                break;
            case 4:
                showToast(context, "升级包安全校验失败 请重新升级");
                NovaCodeLog.e(UpGradeMangerImpl.class, "install fail：error apk signatures invalidate ");
                break;
            default:
                break;
        }
        // Every non-zero result, including codes with no case above, sends the status back to
        // TO_UPDATE.
        if (resultCode != 0) {//检测后不对,重置信息
            UpDatePresenter.get().getUpgradeManager().setUpdateStatus(UpdateCallback.UpdateStatus.TO_UPDATE);
        }
    }


    /**
     * 获取本地安装地址
     *
     * @return 地址
     */

    protected Uri getInstallUri() {
        return Uri.parse(mDownloadPreference.getString(KEY_INSTALLPATH, ""));
    }

    /**
     * 获取UpdateApkInfo
     *
     * @return UpdateApkInfo
     */
    protected UpdateApkInfoData getUpdateApkInfo() {
        return updateApkInfo;
    }

    /**
     * @param context  上下文
     * @param installs 地址
     * @return 结果
     */
    public static int checkApK(Context context, String installs) {
        // Checks run in order and stop at the first failure: 1 when the file check fails, 2 after
        // deleting the file when the package name check fails. Otherwise the signature check's own
        // code is returned, and checkStatus treats 0 as a pass.
        boolean result = SafetyUtils.checkFile(installs, context);
        if (!result) {
            return 1;
        }

        result = SafetyUtils.checkPagakgeName(context, installs);
        if (!result) {
            ApkUtils.deleteFile(installs);
            return 2;
        }
        return SafetyUtils.checkPagakgeSign(context, installs);
    }

    //自行启动安装界面
    private void installApk(String path) {
        // A null or empty path falls back to the path saved under KEY_INSTALLPATH.
        ApkUtils.openAPKFile(TextUtils.isEmpty(path) ? getInstallUri().getPath() : path, context);
    }

    private static void showToast(Context context, String msg) {
        if (context instanceof Activity) {
            ToastUtil.showShort((Activity) context, msg);
        }
    }

    //本地删除
    private void deleteLocalApk() {
        ApkUtils.deleteFile(getInstallUri().getPath());
    }

    //重复方法
    protected int currentCode() {
        return versionCode;
    }

    /**
     * 获取下载信息
     *
     * @return 下载信息
     */
    @Override
    public DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    /**
     * 更新状态
     *
     * @param status 设置当前更新状态
     */
    @Override
    public void setUpdateStatus(UpdateCallback.UpdateStatus status) {
        // Setting the same status does nothing: no write and no callback. A change saves the
        // ordinal and current progress, then notifies the callback held by the presenter's
        // manager, which needs UpDatePresenter.create to have run.
        if (mDownloadInfo.getStatus() != status) {
            mDownloadInfo.setStatus(status);
            mDownloadPreference.edit().putInt(UPDATE_STATUS, status.ordinal()).apply();
            int pro = mDownloadInfo.getPro();
            mDownloadPreference.edit().putInt(UPDATE_PRO, pro).apply();
            if (UpDatePresenter.get().getUpgradeManager().getUpdateCallback() != null) {
                UpDatePresenter.get().getUpgradeManager().getUpdateCallback().onDownloadChange(status, pro);
            }
        }
    }

    //注册监听
    @Override
    public void setUpdateCallback(UpdateCallback mUpdateCallback) {
        this.mUpdateCallback = mUpdateCallback;
    }

    @Override
    public UpdateCallback getUpdateCallback() {
        return mUpdateCallback;
    }
}
