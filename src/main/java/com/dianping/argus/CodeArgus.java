/*
 * A static logging front end. Once init has run, each call checks its tag and message, trims long
 * messages, and passes an info, error or statistics entry to one DatabaseLogger with custom
 * parameters from CustomInfoGenetator. The enable flag and three report limits are read from a
 * private preferences file at construction, replaced by configChanged when the logger reports new
 * settings, and written back by saveConfig. All static methods work through the single codeArgus
 * instance: log calls before init are dropped, while isCodeEnable, clear and setEnable dereference
 * it directly.
 */
package com.dianping.argus;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.argus.logger.DatabaseLogger;
import com.dianping.argus.model.IConfigureChangeListener;
import com.dianping.argus.model.LogConfigrator;
import com.dianping.argus.util.AppUtils;
import com.dianping.argus.util.CustomInfoGenetator;
import com.dianping.argus.util.DebugLog;
import com.dianping.argus.util.datauploader.ImageUploader;
import com.dianping.argus.util.datauploader.LogUploader;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CodeArgus implements IConfigureChangeListener {
    /**
     * Set once in init from AppUtils.isDebug, before the instance is built; it decides whether an
     * empty tag is tolerated.
     */
    private static boolean isDebug;
    protected Context mContext;
    protected ILogEnvProvider extraLogInfo;
    protected DatabaseLogger databaseLogger;
    private static volatile CodeArgus codeArgus;
    /**
     * configure overwrites this from the stored "enable" value; while it is false,
     * checkEnvAndParams rejects every log call.
     */
    private boolean codeEnable = true;
    private SharedPreferences configPreferences;
    private static AtomicBoolean mIsAlreadyInit = new AtomicBoolean(false);
    private CustomInfoGenetator customInfoGenetator;

    private CodeArgus(Context context, ILogEnvProvider extraInfo) {
        this.mContext = context.getApplicationContext();
        this.extraLogInfo = extraInfo;
        customInfoGenetator = new CustomInfoGenetator(mContext, getExtraLogInfo());
        configPreferences = mContext.getSharedPreferences("znct_argus_configure", Context.MODE_PRIVATE);
        // Loads the stored settings into LogConfigrator before the DatabaseLogger and its upload
        // tasks are created.
        configure();
        databaseLogger = DatabaseLogger.getInstance(this.mContext);
        databaseLogger.setConfigureChangeListener(this);
        databaseLogger.setLogReporter(new LogUploader());
        databaseLogger.setImageReporter(new ImageUploader());
    }

    public static void init(Context context, ILogEnvProvider extraLogInfo) {
        if (mIsAlreadyInit.compareAndSet(false, true)) {
            isDebug = AppUtils.isDebug(context);
            codeArgus = new CodeArgus(context, extraLogInfo);
            // Queues forced log and statistics uploads, plus an image upload, as soon as the
            // logger exists.
            codeArgus.databaseLogger.forceUpload();
        }
    }

    /**
     * Info messages skip filterMsg, so unlike e and s they are stored without truncation.
     */
    public static void i(String tag, String msg) {
        if (checkEnvAndParams(tag, msg)) {
            codeArgus.databaseLogger.newLog("info", tag, msg, codeArgus.customInfoGenetator.getCustomParamsForNormalLog());
        }
    }

    public static void e(String tag, String msg) {
        if (checkEnvAndParams(tag, msg)) {
            codeArgus.databaseLogger.newLog("error", tag, filterMsg(msg), codeArgus.customInfoGenetator.getCustomParamsForNormalLog());
        }
    }

    public static void e(String tag, String msg, String imagePath) {
        if (checkEnvAndParams(tag, msg)) {
            File file = new File(imagePath);
            // only existing .jpg files are attached
            if (!file.exists() || !file.getName().endsWith(".jpg")) {
                // A missing or non-.jpg file drops the whole entry, not just the image, and the
                // suffix check is case-sensitive, so ".JPG" is rejected.
                return;
            }
            codeArgus.databaseLogger.newLog("error", tag, filterMsg(msg), imagePath, codeArgus.customInfoGenetator.getCustomParamsForNormalLog());
        }
    }

    public static void s(String tag, String msg) {
        if (checkEnvAndParams(tag, msg)) {
            codeArgus.databaseLogger.newLog("statistics", tag, filterMsg(msg), codeArgus.customInfoGenetator.getCustomParamsForStatisticLog());
        }
    }

    /**
     * Returns true only when init has run, the message is non-empty and logging is enabled; an
     * empty tag is rejected in release builds but passes in debug builds.
     */
    private static boolean checkEnvAndParams(String tag, String msg) {
        boolean env = codeArgus != null;
        if (env) {
            if (TextUtils.isEmpty(tag)) {
                if (!isDebug()) {
                    return false;
                }
                new Exception(
                        "Tag不能为空, 不然你咋知道你咋知道在哪打的点?");
            }
            if (TextUtils.isEmpty(msg) || !codeArgus.codeEnable) {
                env = false;
            }
            return env;
        }
        return env;
    }

    /**
     * Caps messages at 10000 characters: a 12000-character message keeps its first 9995 characters
     * plus "...", giving 9998.
     */
    private static String filterMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        } else if (msg.length() > 10000) {
            msg = msg.substring(0, 9995);
            msg += "...";
            if (AppUtils.isDebug(codeArgus.getContext()))
                DebugLog.e("ContentValues", "Log太长啦, 超过了: 10000, -------->" + msg);
        }
        return msg;
    }


    public Context getContext() {
        return mContext;
    }

    public static boolean isCodeEnable() {
        return codeArgus.codeEnable;
    }

    public ILogEnvProvider getExtraLogInfo() {
        // Falls back to the no-op provider, so the constructor gives CustomInfoGenetator a
        // non-null provider even when init received null.
        return extraLogInfo == null ? ILogEnvProvider.DEFAULT_EXTRAINFO : extraLogInfo;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * Requires init to have run; it removes stored logs and their image files through
     * DatabaseLogger.clear on the caller's thread.
     */
    public static void clear() {
        if (codeArgus.databaseLogger != null) {
            codeArgus.databaseLogger.clear();
        }
    }

    public static void setEnable(boolean enable) {
        codeArgus.codeEnable = enable;
        codeArgus.saveConfig();
    }

    @Override
    public void configChanged(JSONObject changedConfigure) {
        if (changedConfigure == null) {
            return;
        }
        // Keys missing from the update fall back to 10, 30 and 15, the same defaults configure
        // uses, rather than keeping the previous values.
        LogConfigrator.setMaxInfoLog(changedConfigure.optInt("infoReportLimit", 10));
        LogConfigrator.setMaxStatisticLog(changedConfigure.optInt("statisticReportLimit", 30));
        LogConfigrator.setStatisticUploadInterval(changedConfigure.optInt("statisticReportInterval", 15));
        this.saveConfig();
    }

    protected void saveConfig() {
        configPreferences.edit().putBoolean("enable", codeEnable)
                .putInt("infoReportLimit", LogConfigrator.getMaxInfoLog())
                .putInt("statisticReportLimit", LogConfigrator.getMaxStatisticLog())
                .putInt("statisticReportInterval", LogConfigrator.getStatisticUploadInterval()).apply();
    }

    protected void configure() {

        this.codeEnable = configPreferences.getBoolean("enable", true);

        LogConfigrator.setMaxInfoLog(configPreferences
                .getInt("infoReportLimit", 10));

        LogConfigrator.setMaxStatisticLog(configPreferences
                .getInt("statisticReportLimit", 30));

        LogConfigrator.setStatisticUploadInterval(configPreferences
                .getInt("statisticReportInterval", 15));

    }

}
