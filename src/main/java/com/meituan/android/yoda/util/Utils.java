/*
 * Static helpers shared by the verification pages. Resource reads go through one app context in
 * sContext: init stores it, and context() falls back to the running application when init was
 * never called. With no context at all, each getter returns a default instead of failing. The
 * class also converts dp to pixels, sets a colour's alpha, parses numbers, builds the parse error,
 * shows snackbars and lists this app's task activities.
 */
package com.meituan.android.yoda.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.meituan.android.yoda.retrofit.Error;

import java.util.ArrayList;
import java.util.List;

/** Small helpers of the verification pages: resources, sizes, messages and the activity stack. */
public final class Utils {
    public static final String SDK_VERSION = "1.0.0";
    /**
     * Code of the error from getParseError, which the verify callbacks report when a server answer
     * lacks the fields they need.
     */
    public static final int CODE_PARSE_ERROR = 1210000;

    /**
     * volatile so a context stored by one thread is seen by the others.
     */
    private static volatile Context sContext;

    private Utils() {
    }

    public static void init(Context context) {
        if (context != null) {
            // Keeping the application context avoids holding an activity; the given context is
            // kept only if it has none.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** The app context: the one given to init, else the running application. */
    private static Context context() {
        if (sContext == null) {
            try {
                // currentApplication is static, hence the null receiver; any failure leaves
                // sContext null and the defaults apply.
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                init(app);
            } catch (Exception ignored) {
            }
        }
        return sContext;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getString(int resId) {
        Context context = context();
        // With no context the defaults are "" here, null for drawables, Color.BLACK for colours
        // and density 1.
        return context == null ? "" : context.getString(resId);
    }

    public static Drawable getDrawable(int resId) {
        Context context = context();
        return context == null ? null : ContextCompat.getDrawable(context, resId);
    }

    public static int getColor(int resId) {
        Context context = context();
        return context == null ? Color.BLACK : ContextCompat.getColor(context, resId);
    }

    public static int dp2px(float dp) {
        // Example: 10 dp at density 2.75 is 27.5 and rounds to 28; dpUpper2px(10.1) at density 2
        // gives 20.2, which rounds up to 21.
        return Math.round(dp * density());
    }

    private static float density() {
        Context context = context();
        return context == null ? 1f : context.getResources().getDisplayMetrics().density;
    }

    /** dp in pixels, rounded up. */
    public static int dpUpper2px(float dp) {
        return (int) Math.ceil(dp * density());
    }

    /** The color with its alpha set to alpha (0..1). */
    public static int transBaseColor(int color, float alpha) {
        // Example: 0.5 gives 127.5, which rounds to 128; 1.3 gives 332, which is clamped to 255; a
        // negative alpha is clamped to 0.
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255)));
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int parseInt(String s) {
        try {
            // " 42 " gives 42, while null, empty or non-numeric text such as "4x" gives 0.
            return TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The error given when a server answer can't be read. */
    public static Error getParseError() {
        return new Error(CODE_PARSE_ERROR, "data parse error");
    }

    public static void showSnackbar(View view, int resId) {
        if (view != null) {
            Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).show();
        }
    }

    public static void showSnackbar(View view, String message) {
        // An empty message is skipped.
        if (view != null && !TextUtils.isEmpty(message)) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    public static void showSnackbar(Activity activity, int resId) {
        if (activity != null) {
            // The activity's content view is the view the snackbar is attached to.
            showSnackbar(activity.findViewById(android.R.id.content), resId);
        }
    }

    public static void showSnackbar(Activity activity, String message) {
        if (activity != null) {
            showSnackbar(activity.findViewById(android.R.id.content), message);
        }
    }

    /** Class names of the top and base activities of this app's tasks, topmost first. */
    public static List<String> getStackActivityList(Context context) {
        List<String> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return list;
        }
        try {
            // Any exception while reading the tasks ends the loop, and the entries found so far
            // are returned.
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                if (info.topActivity != null) {
                    list.add(info.topActivity.getClassName());
                }
                // The contains check covers the whole list, so a class name already added from
                // this or an earlier task is not added again; e.g. a task whose top and base are
                // both A adds one entry.
                if (info.baseActivity != null && !list.contains(info.baseActivity.getClassName())) {
                    list.add(info.baseActivity.getClassName());
                }
            }
        } catch (Exception ignored) {
        }
        return list;
    }
}
