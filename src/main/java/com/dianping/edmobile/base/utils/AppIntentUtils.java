package com.dianping.edmobile.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Opens system settings screens. */
public class AppIntentUtils {

    /** The system page of this app (permissions, storage...). */
    public static void startAppDetailSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        start(activity, intent);
    }

    /** The developer options page. */
    public static void startDevelopmentActivity(Activity activity) {
        start(activity, new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
