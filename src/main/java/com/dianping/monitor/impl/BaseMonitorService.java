/*
 * Turns each network measurement into one log line filed under this instance's app id and the
 * union id a subclass supplies. The short pv4 form fills in a sampling rate of 100. pvCat writes
 * the pv4 line first and then a second line with the method, URLs and trace id. The class keeps
 * only what its constructors were given and sends nothing anywhere.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.util.Log;

import com.dianping.monitor.MonitorService;

import java.util.Map;

/**
 * The monitor service of one app (CAT app id): each measurement is written to the log with the
 * device's union id; nothing is uploaded.
 */
public abstract class BaseMonitorService implements MonitorService {
    static final boolean DEBUG = false;
    private static final String TAG = "BaseMonitorService";

    protected final Context context;
    protected final int appId;
    protected final String versionName;

    /**
     * Takes the app id CatConfig holds at construction time, so a later CatConfig.setAppId does
     * not change an instance that already exists.
     */
    public BaseMonitorService(Context context) {
        this(context, CatConfig.getAppId());
    }

    public BaseMonitorService(Context context, int appId) {
        this(context, appId, null);
    }

    public BaseMonitorService(Context context, int appId, String versionName) {
        // Keeps the application context rather than the one passed in, so a shorter-lived context
        // such as an Activity is not held; a null context stays null.
        this.context = context == null ? null : context.getApplicationContext();
        this.appId = appId;
        // This is null when the instance is built through either shorter constructor.
        this.versionName = versionName;
    }

    /** The device id the measurements are filed under. */
    protected abstract String getUnionid();

    @Override
    public void pv4(long time, String cmd, int network, int tunnel, int code, int requestBytes, int responseBytes,
                    int responseTime, String ip, String extend) {
        // Uses a sampling rate of 100, the same default a Request.Builder starts with.
        pv4(time, cmd, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extend, 100);
    }

    public void pv4(long time, String cmd, int network, int tunnel, int code, int requestBytes, int responseBytes,
                    int responseTime, String ip, String extend, int samplingRate) {
        // getUnionid is asked again for every line, so a changed id shows up in the next
        // measurement; the time argument is not written.
        Log.i(TAG, "pv app=" + appId + " unionid=" + getUnionid() + " cmd=" + cmd + " network=" + network
                + " tunnel=" + tunnel + " code=" + code + " sent=" + requestBytes + " received=" + responseBytes
                + " time=" + responseTime + "ms ip=" + ip + " extend=" + extend + " sampling=" + samplingRate);
    }

    @Override
    public void pvCat(long time, String cmd, int network, int tunnel, int source, int code, int requestBytes,
                      int responseBytes, int responseTime, String ip, String extend, int samplingRate, String url,
                      String originalUrl, String method, Map<String, String> requestHeaders,
                      Map<String, String> responseHeaders, String traceId, String business) {
        // Reuses the pv4 line for the shared fields, so each pvCat call logs two lines; the
        // headers and business arguments are not logged.
        pv4(time, cmd, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extend, samplingRate);
        Log.i(TAG, "pvCat " + method + " " + url + " (asked " + originalUrl + ") source=" + source
                + " trace=" + traceId);
    }
}
