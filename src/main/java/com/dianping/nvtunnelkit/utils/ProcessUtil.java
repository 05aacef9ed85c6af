/*
 * Finds the current Android process name, its suffix after the last ':', the package name and
 * whether this is the main process, and caches each result in static volatile fields. The name
 * lookup tries Application.getProcessName on API 28 and above, then ActivityThread reflection (on
 * the main thread only), then ActivityManager's running-process list, then /proc/<pid>/cmdline,
 * and stops at the first non-empty result. The suffix and main-process checks build on that cached
 * name. getApplicationContext supplies a context through reflection when the caller has none.
 * Exceptions in each source are swallowed and produce null.
 */
package com.dianping.nvtunnelkit.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.privacy.interfaces.Privacy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.List;

/**
 * process gets utility methods.
 */
public class ProcessUtil {
    /**
     * An empty or null value means the name has not been found yet, so a later call tries every
     * source again.
     */
    private static volatile String currentProcessName = null;
    /**
     * Stays null until a non-empty process name exists; "" means the name contains no ':'.
     */
    private static volatile String currentProcessNameSuffix = null;
    private static volatile String packageName = null;
    /**
     * A boxed Boolean, so null can mean not yet computed; once it is set, it is never recomputed.
     */
    private static volatile Boolean isMainProcess = null;
    private static final char SPLIT_CHAR = ':';


    private ProcessUtil() {
    }

    /**
     * obtain current process name.
     */
    public static String getCurrentProcessName(@NonNull Context context) {
        return getCurrentProcessNameReal(context);
    }

    /**
     * obtain current process name suffix.
     */
    public static String getCurrentProcessNameSuffix() {
        if (currentProcessNameSuffix != null) {
            return currentProcessNameSuffix;
        }
        // Passes whatever getApplicationContext returns, which may be null.
        return getCurrentProcessNameSuffix(getApplicationContext());
    }

    public static Context getApplicationContext() {
        try {
            Application application = null;
            // Reads the running Application through ActivityThread.currentApplication by
            // reflection; any failure, including a null application, ends in the catch and returns
            // null.
            Class<?> localClass = Class.forName("android.app.ActivityThread");
            Method getApplication = localClass.getDeclaredMethod("currentApplication");
            application = (Application) getApplication.invoke(null);
            return application.getApplicationContext();
        } catch (Throwable ignore) {

        }
        return null;
    }

    public static String getCurrentProcessNameSuffix(@NonNull Context context) {
        if (currentProcessNameSuffix != null) {
            return currentProcessNameSuffix;
        }
        // Called only to fill currentProcessName; the result is read from the field rather than
        // the return value.
        getCurrentProcessNameReal(context);
        if (!TextUtils.isEmpty(currentProcessName)) {
            // The suffix is everything after the last ':', e.g. "com.example.app:push" gives
            // "push", while "com.example.app" gives "".
            int indexSplit = currentProcessName.lastIndexOf(SPLIT_CHAR);
            if (indexSplit >= 0) {
                currentProcessNameSuffix = currentProcessName.substring(indexSplit + 1);
            } else {
                currentProcessNameSuffix = "";
            }

        }
        return currentProcessNameSuffix;
    }

    /**
     * obtain current package name.
     */
    private static String getCurrentPackageName(Context context) {
        // Because the check is isEmpty, an empty package name is fetched again on the next call.
        if (TextUtils.isEmpty(packageName)) {
            if (context == null) {
                context = getApplicationContext();
            }
            if (context != null) {
                packageName = context.getPackageName();
            }
        }
        return packageName;
    }

    public static boolean isMainProcess(@NonNull Context context) {
        if (isMainProcess == null) {
            getCurrentProcessName(context);
            getCurrentPackageName(context);
            // If either name cannot be found, the process counts as the main one, and that answer
            // is cached like any other.
            if (currentProcessName == null || packageName == null) {
                isMainProcess = true;
            } else {
                // The main process is the one whose name equals the package name, ignoring case,
                // e.g. "com.example.app" matches but "com.example.app:push" does not.
                isMainProcess = (currentProcessName != null && currentProcessName.equalsIgnoreCase(packageName));
            }
        }
        return isMainProcess;
    }


    /**
     * Tries Application.getProcessName() on Android P and above first, then falls back to
     * reflection, ActivityManager and the /proc file in that order.
     */
    private static String getCurrentProcessNameReal(@NonNull Context context) {
        // 内存缓存，可以加快该工具类的方法的执行效率
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }

        // Android P使用Application.getProcessName()方案
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName exists only from API 28.
            currentProcessName = Application.getProcessName();
        }
        if (TextUtils.isEmpty(currentProcessName)) {
            currentProcessName = getCurrentProcessNameByReflect();
            if (TextUtils.isEmpty(currentProcessName)) {
                currentProcessName = getCurrentProcessNameByContext(context);
                if (TextUtils.isEmpty(currentProcessName)) {
                    currentProcessName = getCurrentProcessNameByFile();
                }
            }
        }
        return currentProcessName;
    }

    /**
     * obtain current process name by reflection.
     */
    private static String getCurrentProcessNameByReflect() {
        // Off the main thread this source is skipped, and the caller moves on to the next
        // fallback.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return null;
        }
        String processName = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object invokeTarget = currentActivityThread.invoke(null);
            Method getProcessName = activityThread.getDeclaredMethod("getProcessName");
            getProcessName.setAccessible(true);
            processName = (String) getProcessName.invoke(invokeTarget);
        } catch (Throwable ignore) {
        }
        return processName;
    }

    /**
     * obtain current process name by ActivityManager.
     */
    public static String getCurrentProcessNameByContext(@NonNull Context context) {
        String processName = null;
        try {
            int myPid = Process.myPid();
            ActivityManager mActivityManager = Privacy.createActivityManager(context, "nvtunnelkit");
            // Looks for this process's pid among the app's running processes; a null or empty
            // list, no match or any exception yields null.
            List<ActivityManager.RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
            if (list != null && list.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == myPid) {
                        return info.processName;
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return processName;
    }

    /**
     * Obtain the current process name by reading the /proc file of the process pid
     */
    private static String getCurrentProcessNameByFile() {
        BufferedReader reader = null;
        try {
            // 先获取当前进程的pid
            int pid = Process.myPid();
            File file = new File("/proc/" + pid + "/cmdline");
            reader = new BufferedReader(new FileReader(file));
            // Only the first line of cmdline is read, and characters outside the regex's class are
            // stripped; an empty file makes readLine return null, which lands in the catch, so the
            // method returns null.
            return reader.readLine().replaceAll("[^0-9a-zA-Z.-_+:]+", "").replace("\n", "");
        } catch (Throwable th) {
            // ignore
        } finally {
            try {
                if (reader != null) {
                    // The reader is closed whether or not reading succeeded, and errors on close
                    // are ignored.
                    reader.close();
                }
            } catch (Throwable ignore) {
                // ignore
            }
        }
        return null;
    }
}
