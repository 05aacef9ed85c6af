package com.dianping.horai.base.initapplication;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.config.BigScreenConfig;
import com.dianping.horai.base.manager.config.IGlobalConfig;
import com.dianping.horai.base.manager.config.SmallScreenConfig;
import com.dianping.horai.base.model.DaoMaster;
import com.dianping.horai.base.model.DaoSession;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.dbhelper.BaseDaoOpenHelper;
import com.google.gson.Gson;

/**
 * The queue module's process-wide context: the application, the services the embedding app
 * supplies, the screen config, the greenDAO session, the privacy consent and the network state.
 */
public class AppContext {

    /** Name of the queue database file. */
    public static final String DB_NAME = "horai";

    private static final String SP_PRIVATE = "horai_private";
    private static final String KEY_AGREE_PRIVATE = "has_agree_private";

    public static Application application;

    public static final Gson gson = new Gson();

    /** Whether the user has accepted the privacy agreement in this process. */
    public static boolean hasAgreePrivate = false;

    private static Boolean networkAvailable;

    private static AppContext instance;

    private IService appService;
    private iTTsInfo ttsInfo;
    private IAccountProvider accountProvider;
    private IGlobalConfig globalConfig;
    private DaoSession daoSession;

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public static Gson getGson() {
        return gson;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    /**
     * Binds the application and the app's service, then sets up the screen config and opens the
     * database.
     */
    public void init(Application app, IService service) {
        application = app;
        appService = service;
        initScreenConfig(app);
        getDaoSession();
    }

    public IService getAppService() {
        return appService;
    }

    public void initScreenConfig(Context context) {
        CommonUtilsKt.initPageMode(context);
        globalConfig = CommonUtilsKt.isBigScreen() ? new BigScreenConfig() : new SmallScreenConfig();
    }

    public IGlobalConfig getGlobalConfig() {
        if (globalConfig == null && application != null) {
            initScreenConfig(application);
        }
        return globalConfig;
    }

    /** Opens the database on first use; the helper creates or upgrades the tables. */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            BaseDaoOpenHelper helper = new BaseDaoOpenHelper(application, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }

    public void addTTsInfo(iTTsInfo info) {
        ttsInfo = info;
    }

    public iTTsInfo getTTsInfo() {
        return ttsInfo;
    }

    public void setAccount(IAccountProvider provider) {
        accountProvider = provider;
    }

    public IAccountProvider getAccount() {
        return accountProvider;
    }

    private static SharedPreferences privatePreferences() {
        return application.getSharedPreferences(SP_PRIVATE, Context.MODE_PRIVATE);
    }

    public static boolean getPrivateAgreeStatus() {
        return application != null && privatePreferences().getBoolean(KEY_AGREE_PRIVATE, false);
    }

    public static void setPrivateAgreeStatus(boolean agree) {
        if (application != null) {
            privatePreferences().edit().putBoolean(KEY_AGREE_PRIVATE, agree).apply();
        }
    }

    /**
     * The last known network state: what the heartbeat reported through changeNetworkAvailable,
     * or else what the system says.
     */
    public static boolean isNetworkAvailable() {
        if (networkAvailable == null) {
            return systemNetworkAvailable();
        }
        return networkAvailable;
    }

    /** Records a new network state and tells the registered listeners when it changed. */
    public static void changeNetworkAvailable(boolean available) {
        boolean changed = networkAvailable == null || networkAvailable != available;
        networkAvailable = available;
        if (changed) {
            AppLifeManager.getInstance().notifyNetworkChange(available);
        }
    }

    static boolean systemNetworkAvailable() {
        if (application == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
