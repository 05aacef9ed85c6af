/*
 * Process-wide entry point to the app update flow: one instance, built by create, forwards nearly
 * every call to the UpgradeManager it was given. It also tracks activity lifecycles to know which
 * activity is currently resumed. install uses that activity to ask for the unknown-sources
 * permission on Android 8.0 and later. create must run before get, isDownLoadApk or any
 * UpGradeMangerImpl path that reaches back through get(), because those dereference the singleton.
 */
package com.dianping.edmobile.base.update.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.update.UpdateUIManager;
import com.dianping.edmobile.base.update.download.DPDownloadManager;
import com.dianping.edmobile.base.update.download.UpdateCallback;
import com.dianping.edmobile.base.update.model.DownloadInfo;
import com.dianping.edmobile.base.update.model.UpdateApkInfoData;

public class UpDatePresenter {

    /**
     * Set once by create and never cleared; get returns null until then.
     */
    private static UpDatePresenter sInstance;
    /**
     * Volatile so isInit can be read from any thread without taking the class lock that create
     * holds.
     */
    private static volatile boolean isInit = false;
    private UpgradeManager upgradeManager;
    /**
     * The resumed activity, or null between a pause and the next resume; written by the lifecycle
     * callbacks.
     */
    private Activity mActivity;
    private Application application;

    /**
     * Only the first call builds the instance; later calls ignore both arguments and return the
     * existing one, so the manager cannot be swapped afterwards.
     */
    public static synchronized UpDatePresenter create(Application application, @NonNull final UpgradeManager upgradeManager) {
        if (sInstance == null) {
            sInstance = new UpDatePresenter(application, upgradeManager);
            isInit = true;
        }
        return sInstance;
    }

    public static synchronized UpDatePresenter get() {
        return sInstance;
    }

    private UpDatePresenter(Application application, final UpgradeManager upgradeManager) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                mActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // When activity A pauses and B resumes, mActivity ends up as B; while nothing is
                // resumed it stays null and install skips the permission check.
                mActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(final Activity activity) {
            }
        });
        this.upgradeManager = upgradeManager;
    }

    public static boolean isInit() {
        return isInit;
    }

    /**
     * 检查更新
     *
     * @return 是否有新版本
     */
    public boolean checkUpdate() {
        return upgradeManager.isHasUpdate();
    }

    /**
     * 检查更新 异步
     *
     * @param IUpdate 通知
     */
    public void checkUpdateAsync(final HasUpdate IUpdate) {
        // The check runs off the main thread because the implementation may read preferences, hash
        // the downloaded file and delete files. The result is posted to the main looper, where the
        // listener null check also happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean update = checkUpdate();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (IUpdate != null) {
                            IUpdate.update(update);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 是否存在新版本
     */
    public interface HasUpdate {
        void update(boolean update);
    }

    /**
     * 开始检查更新
     *
     * @param type 更新类型
     */
    public void startUpdate(@NonNull UpdateType type) {
        upgradeManager.update(type);
    }

    /**
     * 立即启动下载任务
     *
     * @param downloadUrl 下载地址
     */
    public void startDownload(String downloadUrl, UpdateType type) {
        upgradeManager.preDownload(downloadUrl, type);
    }

    /**
     * 取消下载
     */
    public void cancel() {
        upgradeManager.cancel();
    }

    /**
     * 重置下载状态
     */
    public void reset() {
        upgradeManager.reset();
    }


    /**
     * 检查安装包
     */
    public void preInstall(@NonNull Context context) {
        upgradeManager.preInStall(context);
    }


    /**
     * 安装app更新包
     *
     * @param path apk本地路径
     */
    public void install(String path) {
        // The permission check needs both Android 8.0+ and a resumed activity to host the dialog;
        // without an activity the install is attempted directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mActivity != null) {
            boolean canInstall = true;
            try {
                // If the query throws, canInstall stays true and the install goes ahead.
                canInstall = mActivity.getPackageManager().canRequestPackageInstalls();
            } catch (Throwable e) {
            }
            if (canInstall) {
                upgradeManager.install(path);
            } else {
                // The dialog is not cancelable, so the user must pick a button. Neither button
                // calls install, so install has to be called again once the permission is granted.
                final Dialog dialog = new Dialog(mActivity, R.style.updateDialog);
                UpdateUIManager.DownloadDialogLayout layout = new UpdateUIManager.DownloadDialogLayout(mActivity);
                dialog.setContentView(layout.view);
                dialog.setCancelable(false);
                layout.message.setText("安装应用需要打开未知来源权限，请去设置中开启权限");
                layout.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                layout.done.setText("去设置");
                layout.done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The package: URI opens the unknown-sources screen for this app only.
                            Uri packageUri = Uri.parse("package:" + mActivity.getPackageName());
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                            mActivity.startActivity(intent);
                        }
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        } else {
            upgradeManager.install(path);
        }
    }

    /**
     * 下载完成
     *
     * @return 是否完成
     */
    public boolean isDownLoadApk() {
        // Reads the SHA-1 through the singleton rather than this instance and lets the download
        // manager's isOkDownLoadApk answer for the file on disk.
        return DPDownloadManager.get(application.getApplicationContext()).isOkDownLoadApk(get().getUpdateApkInfo().downloadFileSha1);
    }

    /**
     * 获取更新信息
     *
     * @return 更新信息
     */
    public UpdateApkInfoData getUpdateApkInfo() {
        return upgradeManager.getUpdateInfo();
    }


    /**
     * 设置更新信息
     *
     * @param updateApkInfo 更新信息
     */
    public void setNewUpdateApkInfo(UpdateApkInfoData updateApkInfo) {
        upgradeManager.setUpdateApkInfo(updateApkInfo);
    }

    /**
     * 设置当前的版本号 比较时使用
     *
     * @param currectVersionCode 版本号
     */
    public void setVersion(int currectVersionCode) {
        upgradeManager.serCurrentVersionCode(currectVersionCode);
    }

    /**
     * 判断当前版本号是否已过期
     *
     * @return 是否已过期
     */
    public boolean isCurentExpired() {
        // Expired when expiredVersionCode is at least the current code: 120 against current 120
        // gives true, against 121 false. With UpGradeMangerImpl and no version set, current is
        // Integer.MIN_VALUE and every value counts as expired.
        return getUpdateApkInfo().expiredVersionCode >= upgradeManager.getCurrentCode();
    }

    /**
     * 获取更新状态管理器
     *
     * @return 管理器
     */
    public UpgradeManager getUpgradeManager() {
        return upgradeManager;
    }

    /**
     * 获取下载信息
     *
     * @return 下载信息
     */
    public DownloadInfo getDownloadInfo() {
        return upgradeManager.getDownloadInfo();
    }

    /**
     * 注册回调
     *
     * @param mCallback 回调
     */
    public void registerUpdateCallback(UpdateCallback mCallback) {
        // There is one callback slot: a second registration replaces the first, and
        // UpGradeMangerImpl.setUpdateStatus reads it back through get().
        upgradeManager.setUpdateCallback(mCallback);
    }

    /**
     * 销毁回调
     */
    public void unregisterUpdateCallback() {
        upgradeManager.setUpdateCallback(null);
    }

    /**
     * 获取activity上下文
     *
     * @return 上下文
     */
    public Activity getCurActivity() {
        return mActivity;
    }
}
