package com.dianping.nvnetwork;

import android.content.Context;
import android.util.Log;

/**
 * Process-wide settings of the NV network layer: the app's identity given at init, the debug
 * switches (tunnel address, injected error rate and delay), the forced tunnel and background mode.
 */
public class NVGlobal {
    private static final String TAG = "NVGlobal";

    /** Supplies the device's union id whenever a request needs it. */
    public interface UnionidCallback {
        String unionid();
    }

    private static volatile Context context;
    private static volatile int appId;
    private static volatile int wnsId;
    private static volatile String channel;
    private static volatile UnionidCallback unionidCallback;
    private static volatile boolean init;
    private static volatile boolean debug;
    private static volatile String debugTunnelIp;
    private static volatile int debugTunnelPort;
    private static volatile int debugErrorPercent;
    private static volatile int debugDelay;
    private static volatile int forceTunnel = -1;
    private static volatile boolean backgroundMode;

    public static synchronized void init(Context ctx, int appId, int wnsId, String channel, UnionidCallback callback) {
        context = ctx == null ? null : ctx.getApplicationContext();
        NVGlobal.appId = appId;
        NVGlobal.wnsId = wnsId;
        NVGlobal.channel = channel;
        unionidCallback = callback;
        init = true;
        Log.i(TAG, "init appId=" + appId + " wnsId=" + wnsId + " channel=" + channel);
    }

    public static boolean isInit() {
        return init;
    }

    public static Context context() {
        return context;
    }

    public static int appId() {
        return appId;
    }

    public static int wnsId() {
        return wnsId;
    }

    public static String channel() {
        return channel;
    }

    public static String unionid() {
        UnionidCallback callback = unionidCallback;
        return callback == null ? null : callback.unionid();
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static boolean debug() {
        return debug;
    }

    /** A null ip (or port 0) turns the debug tunnel address off again. */
    public static void debugTunnelAddress(String ip, int port) {
        debugTunnelIp = ip;
        debugTunnelPort = port;
    }

    public static String debugTunnelIp() {
        return debugTunnelIp;
    }

    public static int debugTunnelPort() {
        return debugTunnelPort;
    }

    /** Share of requests (0-100) that fail on purpose while debugging. */
    public static void debugErrorPercent(int percent) {
        debugErrorPercent = Math.max(0, Math.min(100, percent));
    }

    public static int debugErrorPercent() {
        return debugErrorPercent;
    }

    /** Delay in milliseconds added to every request while debugging. */
    public static void debugDelay(int delay) {
        debugDelay = Math.max(0, delay);
    }

    public static int debugDelay() {
        return debugDelay;
    }

    /** -1: no forced tunnel; otherwise the tunnel type every request must use. */
    public static void setForceTunnel(int type) {
        forceTunnel = type;
    }

    public static int forceTunnel() {
        return forceTunnel;
    }

    public static void setBackgroundMode(boolean background) {
        setBackgroundModeInner(background);
    }

    static void setBackgroundModeInner(boolean background) {
        backgroundMode = background;
    }

    public static boolean backgroundMode() {
        return backgroundMode;
    }
}
