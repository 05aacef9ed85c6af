/*
 * Inspects the Android task stack to tell whether Yoda's own screens are covered by another
 * activity, alongside small thread and device checks. isYodaBeCovered first confirms that the
 * first AppTask belongs to this package. It then reads the top activity class name through a
 * privacy-wrapped ActivityManager, falling back to AppTask info, and treats any name other than a
 * Yoda confirm or router activity or the system permission dialog as covering. The name lookup
 * returns an empty string rather than null, so callers only need an emptiness check.
 */
package com.meituan.android.yoda.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.activity.YodaRouterTransparentActivity;
import com.meituan.android.yoda.monitor.log.LogTracker;

import java.util.List;

public class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * Returns true only when the app is in the foreground, a top activity name was found, and that
     * name matches neither YodaConfirmActivity nor YodaRouterTransparentActivity (ignoring case)
     * and does not contain the permission grant activity path. For example, a top of
     * com.example.OtherActivity gives true, while the system permission prompt gives false.
     */
    public static boolean isYodaBeCovered(Context context) {
        boolean yodaBeCovered = false;

        if (isRunningForegroundNewVersion(context)) {
            String topActivityName = getTopActivityName(context);
            LogTracker.trace(TAG, "isYodaBeCovered, topActivity = " + topActivityName, true);
            // An empty name means both lookups failed, and that case counts as not covered.
            if (!TextUtils.isEmpty(topActivityName)) {
                String yodaConfirmActivityClassName = YodaConfirmActivity.class.getName();
                String transparentRouterActivityClassName = YodaRouterTransparentActivity.class.getName();

                if (!topActivityName.equalsIgnoreCase(yodaConfirmActivityClassName)
                        && !topActivityName.equalsIgnoreCase(transparentRouterActivityClassName)
                        && !topActivityName.contains("permission.ui.GrantPermissionsActivity")) {
                    yodaBeCovered = true;
                    LogTracker.trace(TAG, "isYodaBeCovered, Yoda be covered !", true);
                }
            }
        }

        return yodaBeCovered;
    }

    @SuppressWarnings("unused")
    private static boolean isRunningForegroundOldVersion(Context context) {
        boolean result = false;
        String packageName = getPackageName(context);
        String topActivityClassName = getTopActivityName(context);
        LogTracker.trace(TAG, "isRunningForegroundOldVersion, packageName = "
                + packageName + ", topActivityClassName = " + topActivityClassName, true);
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(topActivityClassName)
                && topActivityClassName.startsWith(packageName)) {
            result = true;
            LogTracker.trace(TAG, "isRunningForegroundOldVersion, 应用在前台执行", true);
        } else {
            result = false;
            LogTracker.trace(TAG, "isRunningForegroundOldVersion, 应用在后台执行", true);
        }
        return result;
    }

    /**
     * Compares this package, case-insensitively, with the package of the base intent of the first
     * task returned by getAppTasks. Both are turned into empty strings when missing, so an absent
     * value gives false instead of a null comparison.
     */
    private static boolean isRunningForegroundNewVersion(Context context) {
        if (context == null)
            return false;
        boolean result = false;
        String packageName = getPackageName(context);
        String runningAppName = null;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTasks = am.getAppTasks();
        if (appTasks != null && appTasks.size() > 0) {
            runningAppName = appTasks.get(0).getTaskInfo().baseIntent.getComponent().getPackageName();
        }

        if (runningAppName == null)
            runningAppName = "";

        if (packageName == null)
            packageName = "";

        LogTracker.trace(TAG, "isRunningForegroundNewVersion, runningAppName = " + runningAppName
                + ", appName = " + packageName, true);

        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(runningAppName) && packageName.equalsIgnoreCase(runningAppName))
            result = true;

        return result;
    }

    /**
     * First asks the privacy-wrapped ActivityManager for one running task and takes its top
     * activity. If that yields no class name, it falls back to the first AppTask's RecentTaskInfo.
     * It returns an empty string, never null, when both attempts fail.
     */
    private static String getTopActivityName(Context context) {
        if (context == null)
            return "";

        String topActivityName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = Privacy.createActivityManager(context, "jcyf-379eb4d25a873259").getRunningTasks(1);
        if (runningTasks != null && runningTasks.size() > 0) {
            ComponentName topActivity = runningTasks.get(0).topActivity;
            if (topActivity != null) {
                topActivityName = topActivity.getClassName();
                LogTracker.trace(TAG, "getTopActivityName, runningTasks.get(0).topActivity = "
                        + topActivityName + ", topActivityPackageName = "
                        + topActivity.getPackageName(), true);
            }
        }

        if (TextUtils.isEmpty(topActivityName)) {
            List<ActivityManager.AppTask> appTasks = am.getAppTasks();
            if (appTasks != null && appTasks.size() > 0 && appTasks.get(0) != null) {
                ActivityManager.RecentTaskInfo taskInfo = appTasks.get(0).getTaskInfo();
                // RecentTaskInfo.topActivity exists only from API 23, so older devices skip this
                // fallback and end with an empty name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && taskInfo != null && taskInfo.topActivity != null) {
                    topActivityName = taskInfo.topActivity.getClassName();
                }
                LogTracker.trace(TAG, "getTopActivityName, taskInfo.topActivity = " + topActivityName, true);
            }
        }

        if (TextUtils.isEmpty(topActivityName)) {
            LogTracker.trace(TAG, "getTopActivityName, 获取栈顶页面信息失败 !", true);
            topActivityName = "";
        }

        return topActivityName;
    }

    private static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Compares loopers by identity. A thread without a Looper gets null from myLooper, which never
     * equals the main looper, so it returns false.
     */
    public static boolean isMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        Looper currentLooper = Looper.myLooper();
        return mainLooper == currentLooper;
    }


    /**
     * Compares Build.BRAND with the literal, ignoring case; a null brand returns false early.
     */
    public static boolean isHuawei() {
        if (Build.BRAND == null)
            return false;
        else
            return "huawei".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * 判断 Activity 栈中是否存在 YodaRouterTransparentActivity
     */
    public static boolean isInterceptScenes(Activity context) {
        // The match against the router activity name is exact and case-sensitive, unlike the
        // case-insensitive comparison in isYodaBeCovered. A null or empty list returns false, and
        // null or empty names in the list are skipped.
        List<String> stackActivityList = Utils.getStackActivityList(context);
        if (stackActivityList == null || stackActivityList.isEmpty()) {
            return false;
        }
        String yodaRouterActivityClassName = YodaRouterTransparentActivity.class.getName();
        for (String activityName : stackActivityList) {
            if (!TextUtils.isEmpty(activityName) && activityName.equals(yodaRouterActivityClassName)) {
                return true;
            }
        }
        return false;
    }
}
