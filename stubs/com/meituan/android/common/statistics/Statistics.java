// Stand-in for the Meituan statistics (Lingxi) SDK: events go to android.util.Log only, nothing is sent.
package com.meituan.android.common.statistics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.meituan.android.common.statistics.Interface.AbsEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Statistics {
    private static final String TAG = "Statistics";
    private static volatile boolean initialized;
    private static volatile boolean debug;
    private static volatile boolean mock;
    private static volatile Uri mockUri;
    private static volatile AbsEnvironment environment;
    private static volatile String uuid;
    private static volatile String defaultChannelName = "default";
    private static final Map<String, String> defaultEnvironment = new ConcurrentHashMap<>();
    private static final Map<String, String> pageNames = new ConcurrentHashMap<>();
    private static final Map<String, String> pageChannels = new ConcurrentHashMap<>();
    private static final Map<String, Channel> channels = new HashMap<>();

    private Statistics() {
    }

    public static void initStatistics(Context context) {
        initStatistics(context, null);
    }

    public static void initStatistics(Context context, AbsEnvironment env) {
        environment = env;
        initialized = true;
        Log.d(TAG, "init, uuid=" + (env == null ? null : env.getUUID()));
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void enableDebug() {
        debug = true;
    }

    public static void disableDebug() {
        debug = false;
    }

    public static void enableMock() {
        mock = true;
    }

    public static void disableMock() {
        mock = false;
    }

    public static void setMockUri(Uri uri) {
        mockUri = uri;
        Log.d(TAG, "mock uri " + uri);
    }

    public static void updateDefaultEnvironment(String key, String value) {
        if (key == null) return;
        if (value == null) defaultEnvironment.remove(key); else defaultEnvironment.put(key, value);
    }

    public static void setDefaultChannelName(String name) {
        if (name != null) defaultChannelName = name;
    }

    public static void setDefaultChannelName(String pageInfoKey, String name) {
        if (pageInfoKey != null && name != null) pageChannels.put(pageInfoKey, name);
    }

    public static void setUUID(String id) {
        uuid = id;
    }

    public static Channel getChannel() {
        return getChannel(defaultChannelName);
    }

    public static Channel getChannel(String name) {
        String key = name == null ? defaultChannelName : name;
        synchronized (channels) {
            Channel channel = channels.get(key);
            if (channel == null) {
                channel = new Channel(key);
                channels.put(key, channel);
            }
            return channel;
        }
    }

    public static void startEvent(Activity activity) {
        Log.d(TAG, "start " + (activity == null ? null : activity.getClass().getName()));
    }

    public static void quitEvent(Activity activity) {
        Log.d(TAG, "quit " + (activity == null ? null : activity.getClass().getName()));
    }

    public static void resetPageName(String pageInfoKey, String pageName) {
        if (pageInfoKey != null && pageName != null) pageNames.put(pageInfoKey, pageName);
    }

    public static String getPageName(String pageInfoKey) {
        return pageInfoKey == null ? null : pageNames.get(pageInfoKey);
    }

    public static void addPageInfo(String pageInfoKey, String cid) {
        resetPageName(pageInfoKey, cid);
    }

    public static void disableAutoPVPD(String pageInfoKey) {
        Log.d(TAG, "auto PV/PD off for " + pageInfoKey);
    }

    public static void disableAutoPV(String pageInfoKey) {
        Log.d(TAG, "auto PV off for " + pageInfoKey);
    }

    public static void disableAutoPD(String pageInfoKey) {
        Log.d(TAG, "auto PD off for " + pageInfoKey);
    }

    /** One reporting channel; each write is logged with the channel name and sent nowhere. */
    public static final class Channel {
        private final String name;

        Channel(String name) {
            this.name = name;
        }

        private void write(String kind, String pageInfoKey, String id, Map valLab, String cid) {
            Log.d(TAG, name + " " + kind + " page=" + pageInfoKey + " id=" + id + " cid=" + cid + " lab=" + valLab
                    + " env=" + defaultEnvironment + " uuid=" + uuid);
        }

        public void writeModelClick(String pageInfoKey, String bid, Map valLab, String cid) {
            write("MC", pageInfoKey, bid, valLab, cid);
        }

        public void writeModelClick(String pageInfoKey, String bid, Map valLab) {
            write("MC", pageInfoKey, bid, valLab, null);
        }

        public void writeModelView(String pageInfoKey, String bid, Map valLab, String cid) {
            write("MV", pageInfoKey, bid, valLab, cid);
        }

        public void writeModelView(String pageInfoKey, String bid, Map valLab) {
            write("MV", pageInfoKey, bid, valLab, null);
        }

        public void writePageView(String pageInfoKey, String cid, Map valLab) {
            write("PV", pageInfoKey, cid, valLab, cid);
        }

        public void writePageDisappear(String pageInfoKey, String cid, Map valLab) {
            write("PD", pageInfoKey, cid, valLab, cid);
        }

        public void writeSystemCheck(String pageInfoKey, String bid, Map valLab, String cid) {
            write("SC", pageInfoKey, bid, valLab, cid);
        }
    }
}
