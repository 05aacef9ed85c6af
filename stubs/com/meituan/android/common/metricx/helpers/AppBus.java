// Stand-in for metricx's app foreground/background bus: keeps listeners and tells them when no activity is started.
package com.meituan.android.common.metricx.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppBus {
    private static final AppBus INSTANCE = new AppBus();
    private final List<OnBackgroundListener> backgroundListeners = new CopyOnWriteArrayList<>();
    private boolean hooked;
    private int started;

    public interface OnBackgroundListener {
        void onBackground();
    }

    public static AppBus getInstance() {
        return INSTANCE;
    }

    public void register(OnBackgroundListener listener) {
        if (listener == null) return;
        backgroundListeners.add(listener);
        hook();
    }

    private synchronized void hook() {
        if (hooked) return;
        Context app = ContextProvider.getInstance().getContext();
        if (!(app instanceof Application)) return;
        hooked = true;
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
                started++;
            }

            public void onActivityResumed(Activity a) {
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
                if (--started <= 0) {
                    started = 0;
                    for (OnBackgroundListener l : backgroundListeners) l.onBackground();
                }
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        });
    }
}
