package com.dianping.horai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dianping.dataservice.mapi.impl.QueueOrderStore;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.view.CommonDialog;
import com.dianping.horai.localservice.SyncManager;
import com.dianping.horai.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.dianping.horai.QueueScreen.await;
import static com.dianping.horai.QueueScreen.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * When the server refuses the device's session (another device took the shop, the account was signed out, the shop's
 * queue was closed), the queue screen stops syncing, says why, and goes to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ForcedLogoutTest {

    @After
    public void finish() throws Exception {
        QueueScreen.finish();
    }

    /** Waits for the logout dialog, checks the sync has stopped, and presses its button: the login screen opens. */
    private static String logoutDialog() throws InterruptedException {
        assertTrue(await(() -> dialog() instanceof CommonDialog, 15));
        Dialog dialog = dialog();
        String message = ((TextView) dialog.findViewById(R.id.content)).getText().toString();
        assertFalse(SyncManager.Companion.getInstance().isHeartBeatRunning());
        assertFalse(AppLifeManager.getInstance().isStarted());
        assertEquals("重新登录", ((TextView) dialog.findViewById(R.id.cancelButton)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.findViewById(R.id.cancelButton).performClick();
        await(() -> false, 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return message;
    }

    @Test
    public void aSecondDeviceLoggingInSendsTheFirstToTheLoginScreen() throws Exception {
        String account = "orders-takeover";
        QueueScreen.start(account);
        QueueOrderStore.deviceLoggedIn(account, "second-device");
        assertEquals("该账号已经在其他设备上登录，本设备已停止排队", logoutDialog());
    }

    @Test
    public void aSignedOutAccountOrAClosedQueueEndsTheSessionUntilTheNextLogin() throws Exception {
        String account = "orders-closed";
        QueueScreen.start(account);
        // The server ends the sessions it knows: the screen's first requests (its order pull, its sync) reach it from
        // worker threads, which may not have answered yet when the start is done.
        assertTrue(await(() -> QueueOrderStore.sessions(account) > 0, 15));
        QueueOrderStore.signOut(account);
        assertEquals("账号失效，本设备已停止排队", logoutDialog());

        // A new login is a new session: it syncs again, until the shop's queue is closed.
        Activity queue = StartApp.walk(account);
        assertTrue(await(() -> SyncManager.Companion.getInstance().isHeartBeatRunning(), 10));
        await(() -> false, 6);
        assertFalse(dialog() instanceof CommonDialog);
        QueueScreen.takeNumbers(queue, 0, 1);
        assertTrue(await(() -> QueueOrderStore.orders(account).size() == 1, 10));
        QueueOrderStore.closeQueue(account, "门店已停业，排队业务已关闭");
        assertEquals("门店已停业，排队业务已关闭", logoutDialog());
    }
}
