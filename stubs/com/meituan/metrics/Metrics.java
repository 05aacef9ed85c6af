// Stand-in for the Metrics SDK's entry point: keeps launch steps, events and interceptors in memory and writes
// everything to android.util.Log; nothing is sent.
package com.meituan.metrics;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.interceptor.MetricsInterceptor;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.speedmeter.SpeedMeterEvent;
import com.meituan.metrics.traffic.MetricsNetworkInterceptor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Metrics {
    private static final String TAG = "Metrics";
    private static final Metrics INSTANCE = new Metrics();
    private static volatile boolean logEnable;

    private final List<MetricsInterceptor> interceptors = new CopyOnWriteArrayList<>();
    private final List<MetricsNetworkInterceptor> networkInterceptors = new CopyOnWriteArrayList<>();
    private final Map<String, Long> launchSteps = new LinkedHashMap<>();
    private long launchStart = -1;
    private volatile boolean debug;
    private volatile MetricsConfig config;

    public static Metrics getInstance() {
        return INSTANCE;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public Metrics setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public Metrics init(Context context, MetricsConfig config) {
        this.config = config;
        Context app = context == null ? null : context.getApplicationContext();
        if (app instanceof Application) {
            MetricsActivityLifecycleManager.getInstance().register((Application) app);
        }
        if (config != null) {
            log("init app=" + config.getAppName() + " channel=" + config.getChannel());
        }
        return this;
    }

    public boolean isInitialized() {
        return config != null;
    }

    public synchronized Metrics recordLaunchStep(String step) {
        long now = SystemClock.elapsedRealtime();
        if (launchStart < 0) {
            launchStart = now;
        }
        launchSteps.put(step, now - launchStart);
        log("launch step " + step + " +" + (now - launchStart) + "ms");
        return this;
    }

    /** Reports the launch as a SpeedMeterEvent of type 1 lasting from the first step to now. */
    public Metrics reportLaunchSteps() {
        SpeedMeterEvent event;
        synchronized (this) {
            long duration = launchStart < 0 ? 0 : SystemClock.elapsedRealtime() - launchStart;
            event = new SpeedMeterEvent(SpeedMeterEvent.TYPE_LAUNCH, "launch", duration,
                    new LinkedHashMap<>(launchSteps));
        }
        report(event);
        return this;
    }

    public Metrics addInterceptor(MetricsInterceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
        return this;
    }

    public Metrics addNetworkInterceptor(MetricsNetworkInterceptor interceptor) {
        if (interceptor != null) {
            networkInterceptors.add(interceptor);
        }
        return this;
    }

    public List<MetricsNetworkInterceptor> getNetworkInterceptors() {
        return networkInterceptors;
    }

    /** Passes the event to the interceptors (as new, then as reported) and logs it. */
    public void report(AbstractEvent event) {
        if (event == null) {
            return;
        }
        for (MetricsInterceptor interceptor : interceptors) {
            interceptor.onNewEvent(event);
        }
        for (MetricsInterceptor interceptor : interceptors) {
            interceptor.onReportEvent(event);
        }
        log(String.valueOf(event));
    }

    private void log(String message) {
        if (logEnable || debug) {
            Log.d(TAG, message);
        }
    }
}
