/*
 * Drives a landscape tablet setup through logout, where the logout's sync races the queue's
 * heartbeat sync. A remote order is added and waited for in the local queue, and settings are
 * opened from the queue's pop-up menu. 退出登录 is tapped while a latch holds the app's background
 * worker. The main clock then moves past one heartbeat period before the worker is freed. After
 * that the confirm dialog must appear, and its 确定 must start LoginActivity.
 */
package com.dianping.horai.localservice;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.dataservice.mapi.impl.QueueOrderStore;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.manager.SingleBackService;
import com.dianping.horai.base.view.CommonDialog;
import com.dianping.horai.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On the tablet, settings → 退出登录 syncs first, then asks to confirm, and the confirm leads to the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LogoutSyncTest {

    /** Lets the main looper run (its clock 200 ms a step, so the sync's beats come) and the workers answer, until done. */
    private static boolean await(BooleanSupplier done, int seconds) throws InterruptedException {
        // Each step moves the looper clock 200 ms and sleeps 200 ms of real time, so 15 seconds
        // gives 75 steps. The condition is read once more after the loop, so the result holds even
        // when it turned true on the last step.
        for (int i = 0; i < seconds * 5 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(200);
        }
        return done.getAsBoolean();
    }

    /**
     * Only the view itself is skipped when invisible; the children of an invisible group are still
     * searched.
     */
    private static View find(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The tap goes to the nearest ancestor with a click listener, since a row rather than its
     * label usually takes the click.
     */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * The class name comes from the package manager's resolution of the last started intent, and
     * that activity is built and set up.
     */
    private static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name;
        try {
            return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void logoutFromSettingsWithASyncedRemoteOrderEndsOnTheLoginScreen() throws Exception {
        String account = "logout-sync";
        Application app = RuntimeEnvironment.getApplication();
        Activity queue = StartApp.walk(account);
        // The order counts as synced only once the local queue service can look it up by the
        // returned id.
        String id = QueueOrderStore.addRemoteOrder(account, 1, 4, 2, "13800002222", "");
        assertTrue(await(() -> QueueDataService.getInstance().queryQueueInfo(id) != null, 15));

        queue.findViewById(R.id.menuView).performClick();
        ShadowLooper.idleMainLooper();
        tap(find(shadowOf(app).getLatestPopupWindow().getContentView(), "设置"));
        Activity settings = follow(queue);
        ((TabLayout) settings.findViewById(R.id.switcher)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        RecyclerView list = settings.findViewById(R.id.settings_base_recycler);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        // The app's background thread is busy when the user taps, so the queue's heartbeat (every peatTime seconds)
        // asks for its own sync before the logout's sync has gone out.
        CountDownLatch busy = new CountDownLatch(1);
        // This task parks the background worker on the latch, so work queued behind it, including
        // the logout's sync, waits until countDown.
        SingleBackService.getInstance().handleEvent(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        tap(find(list, "退出登录"));
        // Moving the clock peatTime + 1 seconds lets at least one heartbeat fire while the worker
        // is still held.
        ShadowLooper.idleMainLooper(SyncManager.Companion.getInstance().getPeatTime() + 1, TimeUnit.SECONDS);
        busy.countDown();

        assertTrue(await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof CommonDialog && latest.isShowing()
                    && find(latest.getWindow().getDecorView(), "确认退出登录吗？") != null;
        }, 15));
        // Earlier started intents are cleared, so the intent checked below is the one 确定 starts.
        shadowOf(app).clearNextStartedActivities();
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // The login screen may start only after the worker finishes, so the wait runs up to 5
        // seconds.
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null, 5));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }
}
