/*
 * Makes the app look backgrounded by reporting its only process as cached. It then feeds a push
 * payload straight to the push handler and waits for the notification manager to hold a
 * notification. That notification is checked for the message's title and the launcher icon.
 */
package com.dianping.horai.shopdata;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dianping.horai.R;
import com.dianping.horai.SettingsScreens;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.service.push.SharkPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A message pushed to the shop while the app is in the background comes as a system notification with the app's icon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MessageNotificationTest {

    @Test
    public void aPushedMessageInTheBackgroundNotifiesWithTheLauncherIcon() throws Exception {
        StartApp.walk("notify-shop");
        Context app = RuntimeEnvironment.getApplication();
        // The ActivityManager reports just this process, marked IMPORTANCE_CACHED. That is what
        // puts the app in the background here.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        // The push tunnel delivers a new message (push code 200) to the app's push handler.
        String push = "[{\"pushCode\":200,\"messageId\":7,\"title\":\"系统升级通知\",\"content\":\"今晚22点升级\",\"type\":1,\"status\":1,\"createTime\":1}]";
        // The payload is a JSON array with one message. Its bytes go in as UTF-8 so the Chinese
        // title and content arrive intact.
        SharkPushManager.Companion.getInstance().handlerPush(push.getBytes(StandardCharsets.UTF_8));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may be posted later, so this waits until the manager holds at least
        // one.
        SettingsScreens.await(() -> !shadowOf(manager).getAllNotifications().isEmpty());

        // Only one message was pushed, so the first notification is the one to check.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("系统升级通知", shadowOf(notification).getContentTitle().toString());
        // The small icon must be the launcher mipmap itself, compared by resource id.
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
    }
}
