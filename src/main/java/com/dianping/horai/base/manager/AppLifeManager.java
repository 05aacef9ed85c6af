/*
 * One shared instance serves the whole process. The registration lists are guarded by the
 * instance's own lock, while the activity stack is guarded by the list's lock. Callbacks to
 * registered objects run outside the lock over copied lists, so a callback may register further
 * objects without changing the list being walked. init must run before getTopActivity can return
 * an activity and before connectivity broadcasts reach AppContext.
 */
package com.dianping.horai.base.manager;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.model.AccountInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the life of the queue module. Modules registered with registerService and managers
 * registered with register are started by startService (the queue screen calls it once its data
 * is loaded) and destroyed by shutdownService; a manager registered while the service runs is
 * started at once. Account listeners hear login and logout, network listeners hear connectivity
 * changes, and the activity stack gives the top activity.
 */
public class AppLifeManager {

    private static final String TAG = "AppLifeManager";

    public static final AppLifeManager instance = new AppLifeManager();

    /**
     * LinkedHashMap keeps registration order, which fixes the start and destroy order. Putting an
     * existing key replaces the service but keeps the key's first position.
     */
    private final Map<String, IManagerLife> services = new LinkedHashMap<>();
    private final List<IManagerLife> managers = new ArrayList<>();
    private final List<IAccountLife> accountLives = new ArrayList<>();
    private final List<INetworkLife> networkLives = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    /**
     * This flag pairs startService with shutdownService and decides whether a late registration
     * starts at once.
     */
    private boolean started = false;
    private boolean inited = false;

    public static AppLifeManager getInstance() {
        return instance;
    }

    private AppLifeManager() {
    }

    /** Tracks the activity stack and the connectivity of the application. */
    public synchronized void init(Application application) {
        // The guard makes repeated calls harmless; without it, the lifecycle callbacks and the
        // receiver would be registered again.
        if (inited) {
            return;
        }
        inited = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (activities) {
                    // Removing before adding moves the activity to the end, so the list has no
                    // duplicates and its last element is the most recent.
                    activities.remove(activity);
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
            }
        });
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as false, that is, connected. AppContext notifies the
                // network listeners only when the state actually changes.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                AppContext.changeNetworkAvailable(!noConnectivity);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The activity most recently created or resumed that is not destroyed, or null. */
    public Activity getTopActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public void registerService(String key, IManagerLife service) {
        boolean startNow;
        // The put and the read of started happen under one lock. A concurrent startService
        // therefore either includes this service in its snapshot or has already set started, so
        // the service is started exactly once.
        synchronized (this) {
            services.put(key, service);
            startNow = started;
        }
        if (startNow) {
            start(service);
        }
    }

    public void register(IManagerLife manager) {
        boolean startNow;
        synchronized (this) {
            // A manager already in the list is ignored, whereas registerService replaces an entry
            // with the same key.
            if (managers.contains(manager)) {
                return;
            }
            managers.add(manager);
            startNow = started;
        }
        if (startNow) {
            start(manager);
        }
    }

    public synchronized void registerAccount(IAccountLife accountLife) {
        if (!accountLives.contains(accountLife)) {
            accountLives.add(accountLife);
        }
    }

    public synchronized void registerNetwork(INetworkLife networkLife) {
        if (!networkLives.contains(networkLife)) {
            networkLives.add(networkLife);
        }
    }

    /** Starts the registered services, then the registered managers. Runs once until shut down. */
    public void startService() {
        // The snapshot is taken under the lock and the starts run outside it. A manager registered
        // from an onStart sees started as true and starts itself, without touching the list being
        // walked.
        List<IManagerLife> toStart = new ArrayList<>();
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
            toStart.addAll(services.values());
            toStart.addAll(managers);
        }
        // Services start in key order, then managers in registration order. A failing onStart is
        // logged and the rest still start.
        for (IManagerLife life : toStart) {
            start(life);
        }
    }

    /** Destroys the managers, then the services, in reverse order of registration. */
    public void shutdownService() {
        List<IManagerLife> toStop = new ArrayList<>();
        synchronized (this) {
            if (!started) {
                return;
            }
            started = false;
            toStop.addAll(services.values());
            toStop.addAll(managers);
        }
        // Example: with services [a, b] and manager [m], the destroy order is m, b, a.
        // Registrations are kept, so a later startService starts the same objects again.
        for (int i = toStop.size() - 1; i >= 0; i--) {
            try {
                toStop.get(i).onDestroy();
            } catch (Exception e) {
                Log.e(TAG, "onDestroy " + toStop.get(i).getClass().getName(), e);
            }
        }
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public void login(AccountInfo accountInfo) {
        // The copy lets an onLogin register further listeners without changing the list being
        // walked.
        for (IAccountLife life : accountLivesCopy()) {
            life.onLogin(accountInfo);
        }
    }

    /** Clears the account state of every listener and signs the account out. */
    public void logout(Activity activity) {
        // Every listener drops its account state before the account is signed out.
        for (IAccountLife life : accountLivesCopy()) {
            life.onLogout();
        }
        HoraiAccountManager account = HoraiAccountManager.getInstance();
        // The sign-out uses the screen config's queue schema and the current login type.
        account.logout(CommonUtilsKt.getScreenConfig().QueueSchema(), account.loginType());
    }

    public void notifyNetworkChange(boolean isConnected) {
        List<INetworkLife> copy;
        synchronized (this) {
            copy = new ArrayList<>(networkLives);
        }
        for (INetworkLife life : copy) {
            life.onNetworkChange(isConnected);
        }
    }

    private synchronized List<IAccountLife> accountLivesCopy() {
        return new ArrayList<>(accountLives);
    }

    /**
     * The exception is logged and swallowed, so one failing module does not stop the others from
     * starting.
     */
    private void start(IManagerLife life) {
        try {
            life.onStart();
        } catch (Exception e) {
            Log.e(TAG, "onStart " + life.getClass().getName(), e);
        }
    }
}
