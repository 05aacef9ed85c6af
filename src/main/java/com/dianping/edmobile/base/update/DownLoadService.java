/*
 * Runs an APK update download as a started service: a start command carrying url, type and action
 * extras either cancels the current download or checks the url host, picks internal or external
 * storage by free space and permission, and enqueues a request with the system DownloadManager.
 * While the download runs, an Rx interval polls DownloadManager every 500 ms and pushes the
 * percent into the shared UpgradeManager and its callback. A receiver for ACTION_DOWNLOAD_COMPLETE
 * then reads the final status. On success the file's SHA-1 is checked on a worker thread, and the
 * result goes back through a Handler that sets the status, the notification and an optional
 * completion dialog before the service stops.
 */
package com.dianping.edmobile.base.update;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.permission.PermissionCheckHelper;
import com.dianping.edmobile.base.update.core.UpDataConstans;
import com.dianping.edmobile.base.update.core.UpDatePresenter;
import com.dianping.edmobile.base.update.core.UpgradeManager;
import com.dianping.edmobile.base.update.download.DPDownloadManager;
import com.dianping.edmobile.base.update.download.UpdateCallback;
import com.dianping.edmobile.base.update.utils.ApkUtils;
import com.dianping.edmobile.base.update.utils.SHA1Utils;
import com.dianping.edmobile.base.update.utils.ServiceUtils;
import com.dianping.util.DateUtils;

import java.io.File;
import java.net.URI;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implementing UpDataConstans lets TARGET_HOST be read unqualified; all download state lives in
 * fields of one instance, which later start commands reuse.
 */
public class DownLoadService extends Service implements UpDataConstans {
    /**
     * Both actions are compared with the "action" extra in onStartCommand, not with the intent's
     * own action.
     */
    public final static String ACTION_DOWNLOAD = "com.dianping.app.SystemUpgradeService.DOWNLOAD";
    public final static String ACTION_CANCEL = "com.dianping.app.SystemUpgradeService.CANCEL";
    public static final String FILENAME_PREFIX = "app_update_";
    /**
     * Starts the default file name, which is this prefix, then the versionCode, then ".apk"; it is
     * not assigned in this class, and a null prefix would put the text "null" at the start of the
     * name.
     */
    public static String APKFILE_PREFIX;
    /**
     * Megabyte figure shown to the user; the byte threshold actually compared is
     * APK_ENOUGH_ROME_SIZE, 80 * 1024 * 1024 = 83,886,080 bytes.
     */
    private static final int APK_ENOUGH_SIZE = 80;//apk 文件所需空间
    private static final int APK_ENOUGH_ROME_SIZE = 80 * 1024 * 1024;//single rom
    private static final boolean DEBUG = true;
    /**
     * Value of mDownloadingId while no download is running.
     */
    private static final long INVALID_DOWNLOADID = -1;

    private static final String TAG = "DownLoadService";

    /**
     * Static so other code can see whether an instance is alive: false until onCreate, and true
     * again after onDestroy.
     */
    public static boolean bStopped = true;

    /**
     * Message codes that CheckTask posts to checkHandler; any other code is handled as success.
     */
    private static final int MSG_FAIL = 8;
    private static final int MSG_SUCCESS = 9;

    private Context context;
    private String mDownloadurl;
    /**
     * Id of the last enqueued request; it stays set after completion and doubles as the
     * notification id, so notifications shown before any enqueue use id 0.
     */
    private long mDownloadId = 0;
    private SharedPreferences mDownloadPreference;
    private int mDownloadLocation;//存储地点 0:内部 1:外部
    private DownloadManager mDownloadManager;
    private NotificationManager mNotificationManager;
    /**
     * Created lazily and shared by the polling loop and checkStatus, both filtering by
     * mDownloadId.
     */
    private DownloadManager.Query mQuery;
    /**
     * Type 0 shows both the DownloadManager notification and this service's notifications; types 1
     * and 2 limit the download to wifi and suppress notifications, and type 2 is also saved as the
     * autowifi flag.
     */
    private int mUpdateType;//区分是调用了desk还是ota接口
    /**
     * Reset to INVALID_DOWNLOADID on success or failure, so a later cancel command only removes a
     * download that is still running.
     */
    private long mDownloadingId = INVALID_DOWNLOADID;

    /**
     * Built once by updateNotification and reused; later calls change only its texts and retry
     * button.
     */
    private Notification notification;
    private String mAppName = "";

    private Dialog mDownloadCompleteDlg;

    /**
     * Last polled percent, written back to the download info when the download fails.
     */
    private int mCurPro;
    /**
     * Set when a download action arrives; getElapsedTime measures from it for monitor reports.
     */
    private long startDownloadTime;

    /**
     * One worker thread with a queue of four for SHA-1 checks; when the worker is busy and the
     * queue is full, CallerRunsPolicy runs the check on the submitting thread instead of rejecting
     * it.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<Runnable>(4),
            new ThreadPoolExecutor.CallerRunsPolicy());





    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Started only; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getBaseContext();
        NovaCodeLog.i(DownLoadService.class, "onCreate");
        bStopped = false;

        // From Android O the foreground call goes through ServiceUtils; older versions use a bare
        // Notification, and any throw there is printed so creation still continues.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ServiceUtils.startForeground(this);
        } else {
            try {
                startForeground(0, new android.app.Notification());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Private preferences shared with saveDownLoad, setUpdateApkFromAutoWifi, CheckTask and
        // getInstallUri; the keys used are versionCode, isExter, autowifi and installPath.
        mDownloadPreference = getSharedPreferences("app_update", Context.MODE_PRIVATE);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // mAppName stays empty when the update info has no name, so titles then read only "更新".
        if (getUpGradeManager().getUpdateInfo().appName != null) {
            mAppName = getUpGradeManager().getUpdateInfo().appName;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (DEBUG) {
            Log.d(TAG, "intent=" + intent + " action=" + (intent == null ? "null" : intent.getAction()) + " flags=" + flags + " startId=" + startId);
        }
        // Fetched on every start command, before any branch uses it.
        mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // With no extras the url and action are empty and type falls back to 1, so neither
            // action branch runs.
            mDownloadurl = extras != null ? extras.getString("url") : "";
            mUpdateType = extras != null ? extras.getInt("type") : 1;
            String action = extras != null ? extras.getString("action") : "";
            String downloadPath = extras != null ? extras.getString("path") : "";
            String fileName = extras != null ? extras.getString("name") : "";
            // Cancel removes the DownloadManager entry, stops polling and unregisters the
            // completion receiver, logging any exception, then stops the service whether or not a
            // download was running.
            if (ACTION_CANCEL.equals(action)) {

                // cancel download apk
                if (mDownloadingId != INVALID_DOWNLOADID) {
                    NovaCodeLog.i(DownLoadService.class, "cancel download " + mDownloadingId);
                    try {
                        mDownloadManager.remove(mDownloadingId);
                        if (!mProgressSubscription.isUnsubscribed()) {
                            mProgressSubscription.unsubscribe();
                        }
                        unregisterReceiver(receiver);
                    } catch (Exception e) {
                        String msg = e.toString();
                        NovaCodeLog.e(DownLoadService.class, "Update cancel fail,Exception is:" + msg);
                    }
                }
                stopSelf();
            } else if (ACTION_DOWNLOAD.equals(action)) {
                // start download apk
                int type = mUpdateType;
                NovaCodeLog.i(DownLoadService.class, "start app update service, type =  " + type);
                startDownloadTime = DateUtils.currentTimeMillis();
                checkdownloadUrl(mDownloadurl, downloadPath, fileName);
            }
        }
        // START_STICKY asks the system to recreate a killed service; the recreated start may carry
        // a null intent, which the check above ignores.
        return START_STICKY;
    }

    /**
     * Chooses where to save: internal storage when it has 80 MB free, else external storage if it
     * has the room and the storage permissions are held or granted on request, else a no-space
     * notice. An invalid url, refused permissions or lack of room each end with a notification and
     * stopSelf.
     */
    private void checkdownloadUrl(final String url, final String downloadPath, final String fileName) {
        if (!checkUrlValid(url)) {
            NovaCodeLog.e(DownLoadService.class, mAppName + " url is null or not valid");
            // Reports are skipped when no monitor service is set, here and at every other report
            // call.
            if (getUpGradeManager().getMonitorService() != null) {
                getUpGradeManager().getMonitorService().pv4(0, "home_update", 0, 0, 402, 0, 0, getElapsedTime(), null, null);
            }
            updateNotification(mAppName + "更新", "非法下载地址", false, null);
            stopSelf();
        } else {
            if (hasEnoughRoom(0)) {
                //内存空间充足
                mDownloadLocation = 0;
                downloadAPK(url, downloadPath, fileName);
            } else if (hasEnoughRoom(1)) {
                //内存空间不足，手机SD卡空间充足
                if (hasPermission()) {
                    mDownloadLocation = 1;
                    downloadAPK(url, downloadPath, fileName);
                } else {
                    //perform permission check
                    PermissionCheckHelper.PermissionCallbackListener o = new PermissionCheckHelper.PermissionCallbackListener() {

                        @Override
                        public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                            // The failure branch needs both results non-zero; if either the read
                            // or the write entry is 0 (granted), the download goes to external
                            // storage. The entries follow the order of the permissions requested
                            // below.
                            if (grantResults[0] != 0 && grantResults[1] != 0) {
                                NovaCodeLog.e(DownLoadService.class, "download fail because permisssion fail");
                                if (getUpGradeManager().getMonitorService() != null) {
                                    getUpGradeManager().getMonitorService().pv4(0, "home_update", 0, 0, 401, 0, 0, getElapsedTime(), null, null);
                                }
                                updateNotification("更新包无法下载", "请在手机的“设置->应用->" + mAppName + "->权限”选项中，允许" + mAppName + "访问您的存储空间", true, getRetryIntent());
                                stopSelf();
                            } else {
                                NovaCodeLog.i(DownLoadService.class, "permisssion success,start download apk");
                                mDownloadLocation = 1;
                                downloadAPK(url, downloadPath, fileName);
                            }
                        }
                    };
                    // The rationale array pairs with the permission array by index.
                    PermissionCheckHelper.instance().requestPermissions(DownLoadService.this,
                            323, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            new String[]{"应用升级需要访问手机存储空间权限", ""}, o);
                }
            } else {
                // 空间不足
                NovaCodeLog.e(DownLoadService.class, "download not has enough room");
                updateNotification(Html.fromHtml("<font color=#ff0000>剩余空间不足</font>"), "请确保存储空间大于" + APK_ENOUGH_SIZE + "M", false, null);
                stopSelf();
            }
        }
    }

    /**
     * Enqueues only when the system downloads provider is enabled; an exception while building or
     * enqueuing the request is logged and ends the service.
     */
    private void downloadAPK(String url, String downloadPath, String fileName) {
        if (canDownloadState()) {
            try {
                downloadManagerStart(url, downloadPath, fileName);
            } catch (Exception e) {
                String msg = e.toString();
                NovaCodeLog.e(DownLoadService.class, "Update downloadManager error:" + msg);
                Log.e(TAG, "Update downloadManager error");
                e.printStackTrace();
                stopSelf();
            }
        } else {
            Log.e(TAG, "User stop downloadManager");
            NovaCodeLog.e(DownLoadService.class, "User stop downloadManager");
            // Only type 0 opens the downloads provider's app details screen so the user can enable
            // it; NEW_TASK is needed because the activity is started from a service.
            if (mUpdateType == 0) {
                // 引导用户打开下载管理
                NovaCodeLog.e(DownLoadService.class, "User stop downloadManager, go to com.android.providers.downloads");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                startActivity(intent);
            }
            stopSelf();
        }
    }

    /**
     * Builds and enqueues the request, then in order saves the id and location, marks the shared
     * status DOWNLOADING, starts polling and registers the completion receiver. Polling and
     * checkStatus filter by mDownloadId, so the id must be set before either runs.
     */
    private void downloadManagerStart(String url, String downloadPath, String fileName) throws Exception {
        int type = mUpdateType;
        // The name is used only in the log line; an unknown type logs an empty name.
        String name = DPDownloadManager.UPDATEMAP.containsKey(type) ? DPDownloadManager.UPDATEMAP.get(type) : "";
        NovaCodeLog.i(DownLoadService.class, "start download apk " + name + " url:" + url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        if (type == 2 || type == 1) {
            //make download only in wifi.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }
        // make notification visible for type 0, otherwise hide it.
        request.setNotificationVisibility(type == 0 ? DownloadManager.Request.VISIBILITY_VISIBLE : DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setTitle(mAppName + "更新");
        request.setVisibleInDownloadsUi(true);

        // An empty path extra falls back to the standard Downloads directory name; an empty name
        // falls back to APKFILE_PREFIX, then the versionCode, then ".apk", so versionCode 120
        // gives the prefix followed by "120.apk".
        String path = TextUtils.isEmpty(downloadPath) ? Environment.DIRECTORY_DOWNLOADS : downloadPath;
        String filename = TextUtils.isEmpty(fileName) ? APKFILE_PREFIX + getUpGradeManager().getUpdateInfo().versionCode + ".apk" : fileName;
        // Location 1 is reached only after the permission check and writes to the shared public
        // directory; location 0 writes under this app's own external files directory with the same
        // relative path.
        if (mDownloadLocation == 1) {
            Log.d(TAG, "DOWNLOAD_LOCATION_EXTERNAL");
            request.setDestinationInExternalPublicDir(path, filename);
        } else {
            Log.d(TAG, "DOWNLOAD_LOCATION_INTERNAL");
            request.setDestinationInExternalFilesDir(this, path, filename);
        }
        setUpdateApkFromAutoWifi(type == 2);
        if (getUpGradeManager().getMonitorService() != null) {
            getUpGradeManager().getMonitorService().pv4(0, "home_update", 0, 0, 100, 0, 0, getElapsedTime(), null, null);
        }
        mDownloadId = this.mDownloadManager.enqueue(request);
        mDownloadingId = mDownloadId;
        saveDownLoad();
        getUpGradeManager().setUpdateStatus(UpdateCallback.UpdateStatus.DOWNLOADING);
        notifyDownloadProcess();
        // Registered last; the success, failure and cancel paths unregister it, and every
        // completion broadcast it gets leads to checkStatus.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Saves the target versionCode and whether the file went to external storage.
     */
    private void saveDownLoad() {
        mDownloadPreference.edit().putInt("versionCode", getUpGradeManager().getUpdateInfo().versionCode)
                .putBoolean("isExter", mDownloadLocation == 1).commit();
    }

    /**
     * Progress polling subscription; cancel and both final statuses unsubscribe it.
     */
    Subscription mProgressSubscription;

    /**
     * Emits at once and then every 500 ms, but the query runs in the observer on the main thread.
     * Each tick turns bytes so far and total into a percent, so 5,242,880 of 20,971,520 gives 0.25
     * * 100 = 25, stores it and passes it to the update callback if one is set.
     */
    private void notifyDownloadProcess() {
        if (mQuery == null) {
            mQuery = new DownloadManager.Query();
        }
        // checkStatus reuses this same query object and sets the same id filter.
        mQuery.setFilterById(mDownloadId);
        mProgressSubscription = Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Cursor cursor = mDownloadManager.query(mQuery);
                        if (cursor != null) {
                            // An empty cursor skips this tick.
                            if (cursor.moveToFirst()) {
                                int downloadSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                int total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                cursor.close();
                                int progress = (int) ((downloadSoFar / (float) total) * 100);
                                mCurPro = progress;
                                getUpGradeManager().getDownloadInfo().setPro(progress);
                                if (getUpGradeManager().getUpdateCallback() != null)
                                    getUpGradeManager().getUpdateCallback().onDownloadChange(UpdateCallback.UpdateStatus.DOWNLOADING, progress);
                            }
                        }
                    }
                });
    }

    /**
     * Runs on the main thread for each completion broadcast and reads the status in checkStatus.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };

    /**
     * Reads the status of mDownloadId once. Paused, pending and running are only logged. Success
     * passes the local file URI to checkApk and stops polling. Failure shows a retry notification,
     * stores the last percent, marks DOWNLOAD_FAIL and stops the service. Both final branches
     * clear mDownloadingId and unregister the receiver, catching the exception if it is already
     * unregistered.
     */
    private void checkStatus() {
        if (mQuery == null) {
            mQuery = new DownloadManager.Query();
        }
        mQuery.setFilterById(mDownloadId);
        Cursor cursor = mDownloadManager.query(mQuery);
        if (cursor.moveToFirst()) {
            int downStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (downStatus) {
                case DownloadManager.STATUS_PAUSED:
                    Log.d(TAG, "downStatus:STATUS_PAUSED:" + mDownloadId);
                    break;
                case DownloadManager.STATUS_PENDING:
                    Log.d(TAG, "downStatus:STATUS_PENDING:" + mDownloadId);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Log.d(TAG, "downStatus:STATUS_RUNNING:" + mDownloadId);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.d(TAG, "downStatus:STATUS_SUCCESSFUL:" + mDownloadId);
                    if (getUpGradeManager().getMonitorService() != null) {
                        getUpGradeManager().getMonitorService().pv4(0, "home_update", 0, 0, 200, 0, 0, getElapsedTime(), null, null);
                    }
                    // Cleared before verification starts, so a cancel that arrives during the
                    // check no longer removes the finished download.
                    mDownloadingId = INVALID_DOWNLOADID;
                    // COLUMN_LOCAL_URI holds a URI string, which CheckTask turns back into a File.
                    checkApk(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                    if (!mProgressSubscription.isUnsubscribed()) {
                        mProgressSubscription.unsubscribe();
                    }
                    //根据UpdateInfo中的SHA1值，来校验下载下来的Apk文件，若不正确，则删除

                    try {
                        unregisterReceiver(receiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //通过一次SHA1的确认，安装步骤由用户来操作

                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.d(TAG, "downStatus:STATUS_FAILED:" + mDownloadId);
                    String downloadRul = "download apk file:" + mDownloadurl;
                    NovaCodeLog.e(DownLoadService.class, downloadRul);
                    if (getUpGradeManager().getMonitorService() != null) {
                        getUpGradeManager().getMonitorService().pv4(0, "home_update", 0, 0, 400, 0, 0, getElapsedTime(), null, null);
                    }
                    mDownloadingId = INVALID_DOWNLOADID;
                    updateNotification("更新包下载失败", "请检查网络后重试", true, getRetryIntent());
                    if (!mProgressSubscription.isUnsubscribed()) {
                        mProgressSubscription.unsubscribe();
                    }
                    getUpGradeManager().getDownloadInfo().setPro(mCurPro);
                    getUpGradeManager().setUpdateStatus(UpdateCallback.UpdateStatus.DOWNLOAD_FAIL);
                    try {
                        unregisterReceiver(receiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The success branch does not stop here; checkHandler stops the service once
                    // verification ends.
                    stopSelf();
                    break;
            }
        }
        cursor.close();
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * created the service; CheckTask posts to it from the worker so notification and dialog work
     * happens there.
     */
    private Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null message counts as 0, which like any code other than MSG_FAIL takes the
            // success branch.
            int type = msg == null ? 0 : msg.what;
            if (type == MSG_FAIL) {
                NovaCodeLog.e(DownLoadService.class, "check download file fail");
                updateNotification(mAppName + "更新", "校验文件失败", true, getRetryIntent());
                if (getUpGradeManager().getMonitorService() != null) {
                    getUpGradeManager().getMonitorService().pv4(0, "home_update", 0, 0, 402, 0, 0, getElapsedTime(), null, null);
                }
                ApkUtils.deleteFile(getInstallUri().getPath());
                // Progress is set to 100 on both outcomes; the status value tells them apart.
                getUpGradeManager().getDownloadInfo().setPro(100);
                getUpGradeManager().setUpdateStatus(UpdateCallback.UpdateStatus.DOWNLOAD_FAIL);
            } else {
                Log.d(TAG, "check download file success");
                if (getUpGradeManager().getMonitorService() != null) {
                    getUpGradeManager().getMonitorService().pv4(0, "home_update", 0, 0, 201, 0, 0, getElapsedTime(), null, null);
                }
                cancelNotification();
                getUpGradeManager().getDownloadInfo().setPro(100);
                getUpGradeManager().setUpdateStatus(UpdateCallback.UpdateStatus.DOWNLOAD_SUCCESS);
                // 弹出更新完成的Dialog
                if (UpDatePresenter.get().getCurActivity() != null) {
                    mDownloadCompleteDlg = UpdateUIManager.buildDownloadDialog(UpDatePresenter.get().getCurActivity(), UpdateCallback.DialogType.COMPLETE);
                    mDownloadCompleteDlg.show();
                }
            }
            // Every verification outcome ends the service.
            stopSelf();
        }
    };

    /**
     * Shows a verifying notification, checks free space again at the chosen location, then hands
     * the hashing to the executor so it stays off the main thread; with too little space no check
     * runs and the service stops.
     */
    private void checkApk(final String path) {
        updateNotification(mAppName + "更新", "下载完成 正在校验...", false, null);
        if (!hasEnoughRoom(mDownloadLocation)) {
            //free room not enough
            NovaCodeLog.e(DownLoadService.class, "check apk not has enough room");
            updateNotification(Html.fromHtml("<font color=#ff0000>剩余空间不足</font>"), "请确保存储空间大于" + APK_ENOUGH_SIZE + "M", false, null);
            stopSelf();
        } else {
            executor.submit(new CheckTask(path));
        }
    }

    /**
     * Worker-thread SHA-1 check against the update info's downloadFileSha1; a mismatch or any
     * exception deletes the file if it exists.
     */
    private class CheckTask implements Runnable {

        String apkUri;

        CheckTask(String apkUri) {
            this.apkUri = apkUri;
        }

        @Override
        public void run() {
            Log.d(TAG, "start to check,path = " + apkUri);
            boolean result = false;
            File file = null;

            try {
                // Building a File from a URI needs the file scheme; any other scheme throws and
                // counts as a failed check.
                file = new File(new URI(apkUri));
                result = SHA1Utils.testSHA1(file, getUpGradeManager().getUpdateInfo().downloadFileSha1);
                if (!result && file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                if (file != null && file.exists()) {
                    file.delete();
                }
            }

            Log.d(TAG, "check result=" + result);
            if (result) {
                // The install path is committed before success is posted, so it is already saved
                // when the handler runs.
                mDownloadPreference.edit().putString("installPath", apkUri).commit();
                checkHandler.sendEmptyMessage(MSG_SUCCESS);
            } else {
                checkHandler.sendEmptyMessage(MSG_FAIL);
            }
        }
    }

    /**
     * Starts this service again with the download action. The path and name extras are not
     * included, so a retry uses the default directory and versioned file name. Request code 0 with
     * FLAG_UPDATE_CURRENT means each call replaces the extras of the same pending intent.
     */
    PendingIntent getRetryIntent() {
        Intent retry = new Intent(this, DownLoadService.class);
        retry.putExtra("url", mDownloadurl);
        retry.putExtra("type", mUpdateType);
        retry.putExtra("action", ACTION_DOWNLOAD);

        return PendingIntent.getService(this, 0, retry, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        NovaCodeLog.i(DownLoadService.class, "downLoadService onDestroy");
        bStopped = true;
        // shutdown lets a queued check finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Parses the installPath that CheckTask saves after a passing check.
     */
    protected Uri getInstallUri() {
        return Uri.parse(
                mDownloadPreference.getString("installPath", ""));
    }

    /**
     * Status, progress, callback, update info and monitor all come from this one manager held by
     * the presenter singleton.
     */
    private UpgradeManager getUpGradeManager() {
        return UpDatePresenter.get().getUpgradeManager();
    }


    /**
     * Milliseconds since startDownloadTime, or 0 if the clock reads at or before it; a start of
     * 1,000 and a now of 4,500 give 3,500. The int cast holds up to about 24.8 days.
     */
    public int getElapsedTime() {
        long endTime = DateUtils.currentTimeMillis();
        int elapsedTime = 0;
        if (endTime > startDownloadTime) {
            elapsedTime = (int) (endTime - startDownloadTime);
        }
        return elapsedTime;
    }

    /**
     * 检查指定存储位置(0:内部 1:外部)的剩余空间是否足够
     *
     * @return true:空间足够
     * false:空间不足
     */
    boolean hasEnoughRoom(int download_location) {
        // Location 0 measures the app's internal files directory, any other value the primary
        // external storage root.
        String path = "";
        if (download_location == 0) {
            path = getFilesDir().getAbsolutePath();
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        NovaCodeLog.i(DownLoadService.class, "check path=" + path);

        // getAvailableBytes exists only from API 18; older versions multiply the block count by
        // the block size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return getLeftRoomLong(path) >= APK_ENOUGH_ROME_SIZE;
        } else {
            return getLeftRoom(path) >= APK_ENOUGH_ROME_SIZE;
        }
    }

    /**
     * android4.3之前判断空间方法
     */
    private long getLeftRoom(String path) {
        StatFs statFs = new StatFs(path);
        // Casting to long before multiplying avoids int overflow: 1,000,000 blocks of 4,096 bytes
        // is 4,096,000,000, above the int maximum.
        return statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
    }

    /**
     * andorid4.3之后判断空间方法
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private long getLeftRoomLong(String path) {
        StatFs statFs = new StatFs(path);
        return statFs.getAvailableBytes();
    }

    /**
     * R.layout.update_notification描述Notication的布局样式
     */
    private void updateNotification(CharSequence title, String foreground, boolean showRetryButton, PendingIntent retryIntent) {
        // Does nothing unless type is 0. The first call builds the notification from the custom
        // layout, with an icon from the update info or a version-dependent default; later calls
        // change only title, text and retry button, then post it again under (int) mDownloadId,
        // which replaces the previous one.
        if (mUpdateType != 0) {
            // auto update when wifi and wifi to download update, hide notification.
            return;
        }

        if (notification == null) {
            RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.update_notification);
            NotificationCompat.Builder notificationBuiler = new NotificationCompat.Builder(this);
            if (getUpGradeManager().getUpdateInfo().notifiIcon != 0) {
                notificationBuiler.setSmallIcon(getUpGradeManager().getUpdateInfo().notifiIcon);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuiler.setSmallIcon(R.drawable.update_notification_white_icon);
            } else {
                notificationBuiler.setSmallIcon(R.drawable.update_app_icon);
            }
            if (getUpGradeManager().getUpdateInfo().appIcon != 0) {
                contentView.setImageViewResource(R.id.icon, getUpGradeManager().getUpdateInfo().appIcon);
            }
            notificationBuiler.setContent(contentView).setContentIntent(PendingIntent.getService(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
            notification = notificationBuiler.build();
        }

        notification.contentView.setTextViewText(R.id.title, title);
        notification.contentView.setTextViewText(R.id.notificationText, foreground);
        // The retry button shows only when asked for and an intent is given; otherwise it is
        // hidden, which also clears a button left by an earlier call.
        if (showRetryButton && retryIntent != null) {
            notification.contentView.setViewVisibility(R.id.button_retry, View.VISIBLE);
            notification.contentView.setOnClickPendingIntent(R.id.button_retry, retryIntent);
        } else {
            notification.contentView.setViewVisibility(R.id.button_retry, View.GONE);
        }

        mNotificationManager.notify((int) mDownloadId, notification);
    }

    private void cancelNotification() {
        // Uses the same id cast as updateNotification, so it removes that notification.
        mNotificationManager.cancel((int) mDownloadId);
    }

    /**
     * Reads the downloads provider's enabled state; any exception, such as the package being
     * absent, means no download. The three disabled states block, while default, enabled and any
     * other value allow.
     */
    private boolean canDownloadState() {
        int state = 0;
        try {
            state = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        switch (state) {
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                return false;
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
            default:
                return true;
        }
    }

    private void setUpdateApkFromAutoWifi(boolean isWifi) {
        // True only when the download came from type 2.
        mDownloadPreference.edit().putBoolean("autowifi", isWifi).commit();
    }

    /**
     * Accepts a url only when its lower-cased host equals a TARGET_HOST entry or ends with "."
     * plus that entry; empty entries are skipped. For entry "x.y", host "dl.x.y" matches, but
     * "abcx.y" does not because the dot is required. Locale.ROOT keeps the case change independent
     * of the device language.
     */
    private boolean checkUrlValid(final String url) {
        if (TextUtils.isEmpty(url)) return false;
        String host = Uri.parse(url.trim()).getHost();
        if (TextUtils.isEmpty(host)) return false;
        host = host.toLowerCase(Locale.ROOT);
        boolean valid = false;
        for (String targetHost : TARGET_HOST) {
            if (TextUtils.isEmpty(targetHost)) continue;
            String target = targetHost.toLowerCase(Locale.ROOT);
            if (host.equals(target) || host.endsWith("." + target)) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    /**
     * Both storage permissions must already be granted for the external path to skip the runtime
     * request.
     */
    private boolean hasPermission() {
        boolean hasRead = PermissionCheckHelper.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean hasWrite = PermissionCheckHelper.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return hasRead && hasWrite;
    }


}
