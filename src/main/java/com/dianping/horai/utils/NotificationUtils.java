/*
 * Shows a new-message notification that opens MessageDetailActivity, and checks whether this app's
 * process is running in the foreground. sendMessageNotification builds the notification and, on
 * Android O and later, registers a low-importance channel before posting. Each post uses the same
 * notification id, so a newer message replaces the one already shown.
 */
package com.dianping.horai.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dianping.horai.activity.MessageDetailActivity;
import com.dianping.horai.constants.CommonConstants;
import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.base.model.MessageInfo;

import java.util.List;

public class NotificationUtils {


    public static void sendMessageNotification(Context context, MessageInfo messageInfo) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(HoraiInitApp.getInstance().getIcLauncher())
                        .setContentTitle(messageInfo.getTitle())
                        .setContentText(messageInfo.getContent())
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(true)
                        .setAutoCancel(true);

        // Creates an explicit intent for an Activity in your app

        Intent resultIntent = new Intent(context, MessageDetailActivity.class);
        // The message is attached as an extra only when its URL is non-empty; otherwise the detail
        // activity opens with no extra.
        if (!messageInfo.getUrl().isEmpty()) {
            resultIntent.putExtra("messageInfo", messageInfo);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so tapping opens the latest message.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels only exist from Android O on. Creating the channel on every call is harmless
        // because re-creating an existing channel id does not add a second channel.
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  {
            String channelId = "message_channel";
            String channelName = "message_channel";

            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mNotificationManager.createNotificationChannel(mChannel);

            mBuilder.setChannelId(channelId);
        }

        mNotificationManager.notify(CommonConstants.Companion.getSHARK_MESSAGE_NEW(), mBuilder.build());
    }


    /**
     * Reports true only when this app's process is listed with a non-foreground importance. If the
     * process is not in the list, it reports false.
     */
    public static boolean isBackground(Context context) {
        boolean isBackground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isBackground = true;
                }
                break;
            }
        }
        return isBackground;
    }
}
