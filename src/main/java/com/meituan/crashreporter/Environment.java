/*
 * Gathers device, OS and crash-reporter settings for crash reports. Build values are captured when
 * the object is created, while config-backed values are looked up on each call. The application
 * context is held only weakly, so screen size and network type fall back to "" or "unknown" once
 * it is gone. getExtra layers caller-added extras over the config's crash option JSON, and
 * getExtraInfo merges the maps from registered providers. Registration and collection share a lock
 * on the provider list.
 */
package com.meituan.crashreporter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meituan.android.common.metricx.utils.NetWorkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Environment {

    private static final String DEFAULT_DEVICE_ID = "DeviceId0";
    public String os;
    public String osVersion;
    public String deviceProvider;
    public String deviceType;
    public String sdkVersion;
    /**
     * Values are either plain objects or ExtraGetter instances that are resolved when getExtra
     * runs; adding an existing key replaces its earlier value.
     */
    private Map<String, Object> extras = new HashMap<>();
    public boolean extraInfoEnable;
    private WeakReference<Context> contextWeakRef;
    private CrashReporterConfig config;
    private final ArrayList<CrashInfoProvider> infoProviders = new ArrayList<>();
    private String screenSize;
    private String deviceId;

    /**
     * config must be non-null, because isExtraInfoEnable is called on it here.
     */
    public Environment(Context application, CrashReporterConfig config) {
        this.extraInfoEnable = config.isExtraInfoEnable();
        this.contextWeakRef = new WeakReference<Context>(application);
        this.config = config;
        this.os = "Android";
        this.osVersion = Build.VERSION.RELEASE;
        this.sdkVersion = "3.4.10";
        this.deviceProvider = Build.MANUFACTURER;
        this.deviceType = Build.MODEL;
    }

    Context getContext() {
        if (contextWeakRef != null) {
            Context context = contextWeakRef.get();
            if (context != null) {
                return context;
            }

        }
        return null;
    }

    public String getBuildVersion() {
        if (config != null) {
            return config.getBuildVersion();
        } else {
            return "";
        }

    }

    /**
     * The first non-empty result is cached, for example "1080*2340", so later orientation changes
     * are not reflected. While the context is unavailable nothing is cached and "" is returned, so
     * the next call tries again.
     */
    public final String getSc() {
        if (!TextUtils.isEmpty(screenSize)) {
            return screenSize;
        }
        if (contextWeakRef != null) {
            final Context context = contextWeakRef.get();
            if (context != null) {
                DisplayMetrics metric = context.getResources().getDisplayMetrics();
                screenSize = metric.widthPixels + "*" + metric.heightPixels;
                return screenSize;
            }

        }
        return "";
    }

    public String getCrashOption() {
        if (config != null) {
            return config.getCrashOption();
        } else {
            return "";
        }
    }

    public String getAppnmForFlashback() {
        if (config != null) {
            return config.getAppNameForFlashBack();
        } else {
            return "";
        }
    }

    public int getFDThreshold() {
        if (config != null) {
            return config.getFDThreshold();
        } else {
            return 0;
        }
    }

    /**
     * Not cached; the network type is read from the context on every call.
     */
    public final String getNet() {
        if (contextWeakRef != null) {
            final Context context = contextWeakRef.get();
            if (context != null) {
                return NetWorkUtils.getNetWorkTypeForCrashAndSniffer(context);
            }
        }
        return "unknown";
    }

    public String getProcessName() {
        if (config != null) {
            return config.getProcessName();
        } else {
            return "";
        }
    }

    public void addExtra(String key, Object obj) {
        extras.put(key, obj);
    }

    public void addExtra(String key, ExtraGetter obj) {
        extras.put(key, obj);
    }

    /**
     * Starts from the crash option parsed as JSON, or an empty object if it does not parse, such
     * as "" without a config. Extras then override matching keys: option {"a":1} plus extra a→2
     * yields {"a":2}. A getter that throws, or a value JSONObject rejects, is skipped without
     * stopping the other entries.
     */
    public JSONObject getExtra() {
        JSONObject extraRes;
        try {
            extraRes = new JSONObject(getCrashOption());
        } catch (JSONException e) {
            extraRes = new JSONObject();
        }

        Set<Map.Entry<String, Object>> entries = extras.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            try {
                if (entry.getValue() instanceof ExtraGetter) {
                    extraRes.put(entry.getKey(), ((ExtraGetter) entry.getValue()).onGetExtra());
                } else {
                    extraRes.put(entry.getKey(), entry.getValue());
                }

            } catch (Throwable ignore) {

            }
        }

        return extraRes;
    }

    /**
     * Providers run in registration order, so a later provider's key overwrites an earlier one's.
     * A provider that throws or returns null adds nothing. The lock is held for the whole pass.
     */
    public JSONObject getExtraInfo(String crashType, boolean isJavaCrash) {
        JSONObject extraInfo = new JSONObject();
        synchronized (infoProviders) {
            for (CrashInfoProvider crashInfoProvider : infoProviders) {
                try {
                    Map<String, Object> crashInfo = crashInfoProvider.getCrashInfo(crashType, isJavaCrash);
                    Set<Map.Entry<String, Object>> entries = crashInfo.entrySet();
                    for (Map.Entry<String, Object> entry : entries) {
                        extraInfo.put(entry.getKey(), entry.getValue());
                    }
                } catch (Throwable ignore) {

                }
            }
        }

        return extraInfo;
    }

    void registerCrashInfoProvider(CrashInfoProvider provider) {
        synchronized (infoProviders) {
            infoProviders.add(provider);
        }
    }

    void unRegisterCrashInfoProvider(CrashInfoProvider provider) {
        synchronized (infoProviders) {
            infoProviders.remove(provider);
        }
    }


    /**
     * Lets an extra be computed at report time instead of when it is added.
     */
    public interface ExtraGetter<T> {
        T onGetExtra();
    }
}
