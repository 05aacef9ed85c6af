/*
 * Acts as the process-wide hub: a lazily created instance runs init once to set up the screen
 * config, an ID sequence, the database session, push registration, heartbeat callbacks and debug
 * main-thread timing, then hands these out through getters. Host code plugs in an IService
 * delegate, a publisher, a printer service and TTS info through the add methods. Every IService
 * override forwards to that delegate and falls back to a fixed default when none is set.
 * startQueueService and stopQueueService switch sync, media, printer and Bluetooth discovery on or
 * off depending on whether the heartbeat is running.
 */
package com.dianping.horai.initapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.edmobile.bluetoothserver.BluetoothServerDevice;
import com.dianping.edmobile.bluetoothserver.listener.OnBluetoothDiscoverListener;
import com.dianping.edmobile.bluetoothserver.utils.BluetoothServerDiscoverUtils;
import com.dianping.horai.SyncManager;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.dataservice.QueueDataService;
import com.dianping.horai.manager.LogKaManager;
import com.dianping.horai.manager.MediaManager;
import com.dianping.horai.manager.PromotionManager;
import com.dianping.horai.manager.QueueLanNeterManager;
import com.dianping.horai.manager.config.BigScreenConfig;
import com.dianping.horai.base.manager.config.IGlobalConfig;
import com.dianping.horai.manager.config.SmallScreenConfig;
import com.dianping.horai.manager.redpoint.RedPointManager;
import com.dianping.horai.model.DaoMaster;
import com.dianping.horai.model.DaoSession;
import com.dianping.horai.base.printer.IPrinterService;
import com.dianping.horai.service.CrashHandler;
import com.dianping.horai.base.service.MakeZeroService;
import com.dianping.horai.service.SharkPushServiceKt;
import com.dianping.horai.sound.QueueVoicePlayerManager;
import com.dianping.horai.utils.BluetoothChatManager;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.localservice.utils.SnowFlakeSequence;
import com.dianping.horai.base.utils.dbhelper.BaseDaoOpenHelper;
import com.dianping.horai.utils.tvconnect.TVConnectManager;
import com.dianping.util.AppUtils;
import com.google.gson.Gson;

import freemarker.template.Template;
import com.dianping.horai.base.initapplication.iTTsInfo;

public class HoraiInitApp implements IService {

    private SnowFlakeSequence snowFlakeSequence;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private BaseDaoOpenHelper mHelper;
    private SQLiteDatabase db;
    private IPrinterService iPrinterService;
    /**
     * Host-supplied delegate that is null until addIService; every forwarding override below
     * checks it, so those calls still work without a host.
     */
    private IService iService;
    /**
     * Receives heartbeat notifications from the SyncManager callbacks installed in
     * initHeatBeatService; while it is null those notifications are skipped.
     */
    private IServicePublish iServicePublish;
    private iTTsInfo iTTsInfo;
    private IGlobalConfig mConfig;
    private static Application mApplication;
    private static HoraiInitApp instance;
    /**
     * Cache for getUriScheme; it is only ever filled with a non-empty value obtained from
     * iService.
     */
    private String urlScheme;
    /**
     * Created anew each time startQueueService actually starts services; stopQueueService destroys
     * whichever one was created last.
     */
    private BluetoothServerDiscoverUtils bluetoothDiscoverUtils;

    /**
     * Creates the single instance on the first call; nothing is set up until init runs on it.
     */
    public static HoraiInitApp getInstance() {
        if (instance == null) {
            instance = new HoraiInitApp();
        }
        return instance;
    }

    /**
     * Lets code reach getApplication before init runs; init later overwrites it with its own
     * argument.
     */
    public static void setApplication(Application application) {
        mApplication = application;
    }

    /**
     * Set only after every init step has returned, so a step that throws leaves it false and the
     * next init reruns all steps.
     */
    private boolean isInited=false;
    /**
     * Crash handling is installed only in the main process; the remaining steps run in any process
     * that calls this. Screen config is chosen before the ID sequence and database, and these come
     * before push registration and the heartbeat hooks.
     */
    public void init(Application application) {
        if(isInited){
            return;
        }
        mApplication=application;
        if (AppUtils.isMainProcess(mApplication)){
            CrashHandler.getInstance(mApplication);
        }
        initScreenConfig(application);
        initSnowFlakeSequence();
        initGreenDao(application);
        SharkPushServiceKt.registerSharkPush();
        initHeatBeatService();
        RedPointManager.INSTANCE.init();
        BluetoothChatManager.init();

        // In debug builds the main Looper reports every dispatched message to LogKaManager, which
        // logs the main thread's stack when a message runs past its threshold.
        if (CommonUtilsKt.isDebug()) {
            Looper.getMainLooper().setMessageLogging(LogKaManager.getInstance());
        }

        isInited=true;
    }
    /**
     * One Gson instance shared by the whole process through getGson.
     */
    private static Gson gson=new Gson();

    public static Gson getGson(){
        return gson;
    }

    /**
     * Undoes push registration, the printer service and the QueueLanNeterManager instance. The
     * database session and other init state remain, and isInited stays true, so a later init call
     * returns at once.
     */
    public void release() {
        SharkPushServiceKt.unRegisterSharkPush();
        if (iPrinterService != null) {
            iPrinterService.releasePrinterService();
        }
        QueueLanNeterManager.getInstance().onDestroy();
    }

    /**
     * Replaces any earlier delegate; passing null brings back the built-in defaults of the
     * forwarding methods.
     */
    public void addIService(IService service) {
        this.iService = service;
    }

    public void addIServicePublish(IServicePublish servicePublish){
        this.iServicePublish = servicePublish;
    }

    public static Application getApplication() {
        return mApplication;
    }

    /**
     * initPageMode runs with the given context before isBigScreen picks BigScreenConfig or
     * SmallScreenConfig; getGlobalConfig returns null until this has run.
     */
    public void initScreenConfig(Context context) {
        CommonUtilsKt.initPageMode(context);
        mConfig = CommonUtilsKt.isBigScreen()? new BigScreenConfig(): new SmallScreenConfig();
    }

    public IGlobalConfig getGlobalConfig() {
        return mConfig;
    }

    private void initSnowFlakeSequence() {
        // Math.random() is in [0,1), so the product times 255, truncated to long, lies in 0..254;
        // for example 0.5 gives 127.
        long s = (long) (Math.random() * 255);
        this.snowFlakeSequence = new SnowFlakeSequence(s);
    }

    public SnowFlakeSequence getSnowFlakeSequence() {
        return this.snowFlakeSequence;
    }

    private void initGreenDao(Context context) {
        // Opens the database named "test" for writing and builds one DaoMaster with one DaoSession
        // on it; getDaoSession hands out that same session, and returns null before init.
        this.mHelper = new BaseDaoOpenHelper(context, "test");
        this.db = mHelper.getWritableDatabase();
        this.mDaoMaster = new DaoMaster(db);
        this.mDaoSession = mDaoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return this.mDaoSession;
    }

    /**
     * Stores the service and initializes it right away; passing null just clears it, after which
     * getPrinterService throws.
     */
    public void addPrintService(IPrinterService service) {
        this.iPrinterService = service;
        if (this.iPrinterService != null) {
            this.iPrinterService.initPrinterService();
        }
    }

    @NonNull
    public IPrinterService getPrinterService() {
        // Throws instead of returning null, so callers such as startQueueService fail at once if
        // no printer service was ever added.
        if (iPrinterService == null) {
            throw new RuntimeException("iPrinterService is null");
        }
        return this.iPrinterService;
    }

    private void initHeatBeatService() {
        // Both callbacks run whenever SyncManager triggers them, and each forwards to the
        // publisher only if one was added.
        SyncManager.INSTANCE.setIBeatHeart(new SyncManager.IBeatHeart() {
            @Override public void startBeatHeartNotify() {
                if(iServicePublish !=null){
                    iServicePublish.startBeatHeartNotify();
                }
            }

            @Override public void beatHeartOnce() {
                Log.e("beatHeartOnce","beatHeartOnce");
                if(iServicePublish !=null){
                    iServicePublish.beatHeartOnce();
                }
                // After the publisher is notified, each beat also syncs order promotions and runs
                // MakeZeroService.checkSameDay, even when no publisher is set.
                PromotionManager.getInstance().syncOrderPromotion();
                MakeZeroService.getInstance().checkSameDay();
            }
        });
    }

    @Override
    public void updateStatisticsEnv() {
        if (iService != null) {
            iService.updateStatisticsEnv();
        }
    }

    @Override
    public boolean isFreeLogin() {
        // Without a delegate the answer is false.
        return iService != null && iService.isFreeLogin();
    }

    @Override
    public void freeLoginClick(Context context) {
        if (iService != null) {
            iService.freeLoginClick(context);
        }
    }


    @Override
    public String getBizAcctId() {
        return iService != null ? iService.getBizAcctId() : "";
    }

    @Override
    public String getUriScheme() {
        // Returns the cached scheme first; otherwise it asks the delegate and caches a non-empty
        // answer.
        if (!TextUtils.isEmpty(urlScheme)) {
            return urlScheme;
        }
        if (iService != null) {
            urlScheme = iService.getUriScheme();
            if (!TextUtils.isEmpty(urlScheme)) {
                return urlScheme;
            }
        }
        return "horai://";
    }

    @Override
    public String getContainer() {
        // Without a delegate the container name is "horai".
        return iService != null ? iService.getContainer() : "horai";
    }

    @Override
    public void requestTtsPermission(Context context) {
        if (iService != null) {
            iService.requestTtsPermission(context);
        }
    }

    @Override
    public int getCommonActionBar() {
        return iService != null ? iService.getCommonActionBar() : 0;
    }

    @Override
    public boolean forceCusActionbar() {
        return iService != null ? iService.forceCusActionbar() : false;
    }

    @Override
    public void callLogout(String msg) {
        if (iService != null) {
            iService.callLogout(msg);
        } else {
            // No embedding app: the app's own account layer stops the queue, shows msg and logs out.
            HoraiAccountManager.getInstance().logout(msg, HoraiAccountManager.getInstance().loginType());
        }
    }

    @Override
    public String guideFinishUriScheme() {
        // Without a delegate the scheme comes from QueueSchema() on the current screen config.
        return iService != null ? iService.guideFinishUriScheme() : CommonUtilsKt.getScreenConfig().QueueSchema();
    }


    @Override
    public void openWebActivity(Activity activity, String url) {
        if (this.iService != null) {
            this.iService.openWebActivity(activity, url);
        }
    }

    @Override
    public int getIcLauncher() {
        return iService != null ? iService.getIcLauncher() : 0;
    }

    public void addTTsInfo(iTTsInfo info) {
        this.iTTsInfo = info;
    }

    public iTTsInfo getTTsInfo() {
        return this.iTTsInfo;
    }


    @Override
    public int getUserAccountId() {
        return iService != null ? iService.getUserAccountId() : 0;
    }

    @Override
    public String getUserAccountName() {
        return iService != null ? iService.getUserAccountName() : "";
    }

    @Override
    public boolean supportTemPrint() {
        return iService != null && iService.supportTemPrint();
    }

    @Override
    public String temPrintDecode(Template template, Object dataModel) {
        return iService != null ? iService.temPrintDecode(template, dataModel) : "";
    }

    @Override
    public Class<? extends Fragment> getPrinterFragment(Activity activity) {
        // Returns null when no delegate is set, so callers must handle a missing printer fragment
        // class.
        return iService != null ? iService.getPrinterFragment(activity) : null;
    }

    /**
     * 启动排队相关服务（心跳未运行时）
     */
    public void startQueueService() {
        // Acts only while the heartbeat is off, so repeated calls during a run do nothing. If no
        // printer service was added, the printer step throws after sync has already started.
        if (!SyncManager.INSTANCE.isHeartBeatRunning()) {
            SyncManager.INSTANCE.syncStart();
            // Called only for its effect; the returned MediaManager is not kept here.
            MediaManager.getInstance(HoraiInitApp.mApplication);
            getInstance().getPrinterService().initPrinterService();
            // Builds a new discovery helper on each start and replaces the reference to any
            // earlier one.
            initBluetoothServer();
        }
    }

    /**
     * 停止排队相关服务（心跳运行时）
     */
    public void stopQueueService() {
        // Acts only while the heartbeat runs: sync stops first, then queue data, voice playback,
        // media and the Bluetooth interval subscription are cleared or stopped.
        if (SyncManager.INSTANCE.isHeartBeatRunning()) {
            SyncManager.INSTANCE.syncStop();
            QueueDataService.getInstance().clear();
            QueueVoicePlayerManager.getInstance().stop();
            MediaManager.getInstance(mApplication).stopAll();
            BluetoothChatManager.unsubscribeBluetoothInterval();
            // Null only if startQueueService never started services on this instance.
            if (bluetoothDiscoverUtils != null) {
                bluetoothDiscoverUtils.onDestroy();
            }
        }
    }

    private void initBluetoothServer() {
        bluetoothDiscoverUtils = new BluetoothServerDiscoverUtils(mApplication, false, new OnBluetoothDiscoverListener() {
            @Override
            public void onBlueToothStatusChanged(int bluetoothStatus) {
                // Status 0 clears TVConnectManager's disconnected-IP list and status 1 restores
                // previously connected devices; any other value is ignored.
                if (bluetoothStatus == 0) {
                    TVConnectManager.getInstance().removeAllDisConnectIP();
                } else if (bluetoothStatus == 1) {
                    restoreConnectedDevice();
                }

            }

            @Override
            public void newFoundedDevice(BluetoothServerDevice bluetoothServerDevice) {

            }

            @Override
            public void onDiscoverStatusChanger(int discoverStatus) {
                // Every discovery status change, whatever its value, clears the disconnected-IP
                // list.
                TVConnectManager.getInstance().removeAllDisConnectIP();
            }

            @Override
            public void onConnectStatusChanged(int connectStatus) {
            }
        });
    }

    private void restoreConnectedDevice() {
        // Passes null as the second argument to BluetoothChatManager.restoreConnectedDevice.
        BluetoothChatManager.restoreConnectedDevice(mApplication, null);
    }
}
