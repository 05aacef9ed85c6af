/*
 * Sends upgrade-flow events to Babel through a lazily created singleton. Callers pass an event tag
 * from the string constants, a count and a tag map. sendReport copies that map, lets putBaseTags
 * add fields shared by every event from UpgradeManager, and submits a single log on one fixed
 * channel. Failures while building or sending are caught and printed, so reporting never throws
 * into the upgrade flow.
 */
package com.meituan.android.upgrade.report;

import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.upgrade.UpgradeManager;
import com.meituan.android.uptodate.model.VersionInfo;
import com.sankuai.common.utils.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

public class UpgradeBabelReporter {
    /**
     * Every report goes out on this one channel, whatever its event tag.
     */
    private static final String BABEL_CHANNEL_UPGRADE = "prism-report-ddd";

    public static final String BABEL_REPORTER_TARGET = "target";
    public static final String BABEL_REPORTER_RESULT = "result";
    public static final String BABEL_REPORTER_RETRY_TIMES = "retryTimes";
    public static final String BABEL_REPORTER_FORCE = "force";
    public static final String BABEL_REPORTER_NO_INIT = "noInit";

    public static final String BABEL_KEY_ORIGIN_VERSION_CODE = "originVersionCode";
    public static final String BABEL_KEY_MARKET_URI = "marketUri";
    public static final String BABEL_KEY_MARKET_PACKAGE = "marketPackage";
    public static final String BABEL_KEY_STORE_UPGRADLE = "storeUpgrade";

    public static final String BABEL_KEY_IS_MANUAL = "isManual";

    public static final String DDUPDATE_DOWNLOAD = "DDUpdateDownload";
    public static final String DDUPDATE_PROCESS_SHOW = "DDUpdateProcessShow";
    public static final String DDUPDATE_PROCESS_BACKGROUND = "DDUpdateProcessBackground";
    public static final String DDUPDATE_PROCESS_CANCEL = "DDUpdateProcessCancel";
    public static final String DDUPDATE_FINISHED_SHOW = "DDUpdateFinishedShow";
    public static final String DDUPDATE_FINISHED_CONFIRM = "DDUpdateFinishedConfirm";
    public static final String DDUPDATE_FINISHED_CANCEL = "DDUpdateFinishedCancel";
    public static final String DDUPDATE_INSTALL = "DDUpdateInstall";
    public static final String DDUPDATE_MARKET = "DDUpdateMarket";
    public static final String DDDUPDATE_REMINDER_CANCEL = "DDUpdateReminderCancel";
    public static final String DDUPDATE_REMINDER_CONFIRM = "DDUpdateReminderConfirm";
    public static final String DDUPDATE_REMINDER_SHOW = "DDUpdateReminderShow";
    public static final String DDUPDATE_REAL_INSTALL = "DDUpdateRealInstall";
    public static final String DDUPDATE_DIALOG_SHOW_EXCEPTION = "DDUpdateDialogShowException";

    public static final int VERSION_VALID_TIME_VALID = 0;
    public static final int VERSION_VALID_TIME_INVALID = 1;
    public static final int VERSION_INVALID_TIME_VALID = 2;
    public static final int VERSION_INVALID_TIME_INVALID = 3;
    public static final int NO_UPGRADE = 4;

    /**
     * Values callers can pass as the result argument of the install reports.
     */
    public static final int INSTALL_RESULT_INSTALL_SUCCESS = 0;
    public static final int INSTALL_RESULT_STORE_SUCCESS = 1;
    public static final int INSTALL_RESULT_FILE_FAIL = 2;
    public static final int INSTALL_RESULT_SIGNATURE_FAIL = 3;
    public static final int INSTALL_RESULT_INSTALL_FAIL = 4;
    public static final int INSTALL_RESULT_STORE_FAIL = 5;
    public static final int INSTALL_RESULT_NO_STORE_FAIL = 6;

    public static final String PREFIX_KEY_RETRY_TIMES = "retry_times";

    public static final String PREFIX_KEY_DOWNLOAD_START_TIME = "download_start_time_";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built instance.
     */
    private static volatile UpgradeBabelReporter mInstance;


    private UpgradeBabelReporter() {
        // Any Throwable here, such as UpgradeManager not yet holding a context, is printed and
        // swallowed, so construction and getInstance still succeed.
        try {
            Horn.debug(UpgradeManager.getInstance().getAppContext(), "babel-config", true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static UpgradeBabelReporter getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (mInstance == null) {
            synchronized (UpgradeBabelReporter.class) {
                if (mInstance == null) {
                    mInstance = new UpgradeBabelReporter();
                }
            }
        }
        return mInstance;
    }

    /**
     * Reports one install event with count 1; the result code becomes the result tag.
     */
    public void sendReportInstall(int result) {
        Map<String, Object> tags = new HashMap<>();
        tags.put(BABEL_REPORTER_RESULT, result);
        sendReport(DDUPDATE_INSTALL, 1L, tags);
    }

    public void sendReportInstallException(int result, String exMsg) {
        try {
            Map<String, Object> tags = new HashMap<>();
            tags.put(BABEL_REPORTER_RESULT, result);
            // A null or empty message leaves the exMsg key out entirely.
            if (!TextUtils.isEmpty(exMsg)) {
                tags.put("exMsg", exMsg);
            }

            sendReport(DDUPDATE_INSTALL, 1L, tags);
        } catch (Throwable e) {
            //Do nothing
        }
    }

    /**
     * babel上报的一个代理方法
     */
    public void sendReport(String tag, Long value, Map<String, Object> tags) {
        try {
            Log.Builder builder = new Log.Builder("");
            // The caller's map is copied so the base tags added next never change it; a null map
            // throws in putAll, which the catch below absorbs, and nothing is sent.
            Map<String, Object> optMap = new HashMap<String, Object>();
            optMap.putAll(tags);
            // Base tags go in after the caller's, so they win on shared keys: a caller's isManual
            // is replaced by 1 or 0 whenever upgrade info exists.
            putBaseTags(optMap);
            builder.reportChannel(BABEL_CHANNEL_UPGRADE).lv4LocalStatus(true).tag(tag).
                    value(value).optional(optMap);
            Babel.logUrgent(builder.build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 塞入基本的一些信息
     */
   private Map putBaseTags(Map tagMap) {
       tagMap.put("app_version", UpgradeManager.getInstance().getVersionCode());
       tagMap.put("sdk_version", "2.1.31");
       tagMap.put("network_type", NetWorkUtils.getConnectionType(UpgradeManager.getInstance().getAppContext()));
       tagMap.put("env", UpgradeManager.getInstance().isTestEnv() ? "debug" : "release");
       VersionInfo versionInfo = UpgradeManager.getInstance().getUpgradeInfo();
       // Upgrade fields are added only when UpgradeManager currently holds version info; otherwise
       // those keys keep whatever the caller supplied.
       if (versionInfo != null) {
           tagMap.put("update_version", versionInfo.currentVersion);
           tagMap.put("publishId", versionInfo.publishId);
           tagMap.put("publishType", versionInfo.publishType);
           tagMap.put("net_limit", versionInfo.netLimit);
           // The boolean is sent as 1 for true and 0 for false.
           tagMap.put("isManual", versionInfo.isManual ? 1 : 0);
       }
       return tagMap;

    }
}
