package com.dianping.horai.service;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dianping.dataservice.mapi.impl.QueueOrderStore;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.view.CommonDialog;
import com.dianping.horai.localservice.SyncManager;
import com.dianping.horai.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The queue screen's heartbeat service (queueorderheartbeat): when another device takes the shop, its answer (4001)
 * stops the queue's services, says so, and its button opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HeartBeatLogoutTest {

    /** The intent of this service among those the app started, or null. */
    private static Intent started(Application app, Class<?> service, boolean stopped) {
        Intent found = null;
        for (Intent i; (i = stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    @Test
    public void anotherDeviceTakingTheShopEndsTheSessionAtTheNextHeartbeat() throws Exception {
        String account = "heartbeat-takeover";
        Application app = RuntimeEnvironment.getApplication();
        StartApp.walk(account);
        Intent intent = started(app, HeartBeatService.class, false);
        assertNotNull("the queue's services start the heartbeat", intent);
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        QueueOrderStore.deviceLoggedIn(account, "second-device");

        // The system runs the service the app started; its first beat goes out at once. The main looper's clock
        // stands still meanwhile, so the sync's next round (which the server would refuse too) does not come.
        ServiceController<HeartBeatService> service = Robolectric.buildService(HeartBeatService.class, intent).create().startCommand(0, 1);
        Dialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            Dialog latest = ShadowDialog.getLatestDialog();
            dialog = latest instanceof CommonDialog && latest.isShowing() ? latest : null;
        }
        assertNotNull("the heartbeat's refusal shows the logout dialog", dialog);
        // The heartbeat's refusal carries no text of its own: the account layer's.
        assertEquals("账号失效，请重新登录", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertFalse(AppLifeManager.getInstance().isStarted());
        assertFalse(SyncManager.Companion.getInstance().isHeartBeatRunning());
        assertNotNull("the heartbeat stops with the queue's services", started(app, HeartBeatService.class, true));
        service.destroy();
        assertFalse(HeartBeatService.Companion.isRunning());

        shadowOf(app).clearNextStartedActivities();
        dialog.findViewById(R.id.cancelButton).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }
}
