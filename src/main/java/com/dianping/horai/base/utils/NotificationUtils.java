/*
 * Posts a notification for a pushed message whose tap opens a given activity, and tells whether
 * this app's process is out of the foreground; the two methods share no state.
 */
package com.dianping.horai.base.utils;

import android.app.ActivityManager;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.constants.CommonConstants;
import com.dianping.horai.base.model.MessageInfo;

import java.util.List;

/**
 * System notifications for pushed messages; a tap opens the given message screen.
 */
public class NotificationUtils {

    public static void sendMessageNotification(Context context, Class<? extends Activity> detailActivity, MessageInfo messageInfo) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(HoraiInitApp.getInstance().getIcLauncher())
                .setContentTitle(messageInfo.getTitle())
                .setContentText(messageInfo.getContent())
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setAutoCancel(true);
        Intent intent = new Intent(context, detailActivity);
        // The message rides along as an extra only when it has a url; otherwise the opened screen
        // gets no messageInfo.
        if (messageInfo.getUrl() != null && !messageInfo.getUrl().isEmpty()) {
            intent.putExtra("messageInfo", messageInfo);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent per target activity,
        // so each new notification replaces the extras of the last.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel. Creating the same channel id again is
        // harmless, and low importance keeps the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "message_channel";
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(channelId);
        }
        // A fixed id means a newer message replaces the notification already shown rather than
        // adding another.
        manager.notify(CommonConstants.SHARK_MESSAGE_NEW, builder.build());
    }

    /**
     * True when this app's process is listed and not in the foreground.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // No process list, or no entry for this package, gives false, so the app is then treated
        // as in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
