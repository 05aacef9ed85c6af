package com.dianping.horai.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dianping.dataservice.mapi.impl.QueueServerStore;
import com.dianping.dataservice.mapi.impl.ShopContentStore;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.activity.tablet.QueueHDActivity;
import com.dianping.horai.base.utils.CommonUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static com.dianping.horai.login.SignInScreens.await;
import static com.dianping.horai.login.SignInScreens.idle;
import static com.dianping.horai.login.SignInScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Silent login on an APOS A8: the login screen signs the device in to the shop it is bound to once the user confirms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SilentLoginTest {

    /** This device's serial number (the app reads Build.SERIAL, which ShadowBuild.setSerial leaves as it is). */
    private static void serial(String serial) {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
    }

    /** The app's start on this device as a user goes through it: agreement, tour, up to the login screen. */
    private static Activity startToLogin() throws Exception {
        ShadowBuild.setModel("APOS A8");
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        for (int step = 0; intent != null && !(screen instanceof LoginActivity) && step < 5; step++) {
            screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent() != null ? intent.getComponent().getClassName()
                            : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name)
                            .asSubclass(Activity.class), intent).setup().get();
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Fragment agreement = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("permission_dialog");
            if (agreement != null && agreement.getView() != null) {
                agreement.getView().findViewById(R.id.permission_agree_btn).performClick();
                ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            }
            ViewPager tour = screen.findViewById(R.id.imageViewPage);
            if (tour != null && tour.getAdapter() != null) {
                tour.setCurrentItem(tour.getAdapter().getCount() - 1, false);
                idle();
                for (Fragment page : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                    View entry = page.getView() == null ? null : page.getView().findViewById(R.id.entryBtn);
                    if (entry != null && entry.getVisibility() == View.VISIBLE) {
                        entry.performClick();
                    }
                }
                idle();
            }
            intent = shadowOf(screen).getNextStartedActivity();
        }
        assertTrue(String.valueOf(screen), screen instanceof LoginActivity);
        return screen;
    }

    /** The risk verification on screen (a confirmation titled 安全验证), or null. */
    private static AlertDialog verification() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && "安全验证".contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void aBoundA8LandsOnItsShopsQueueWhenTheUserConfirms() throws Exception {
        serial("A8-SN-0001");
        ShopContentStore.bindDevice("a8shop01", "A8-SN-0001");
        Activity login = startToLogin();

        // No account or password typed: the screen asks the server for the device's code and verifies the user.
        assertTrue(texts(login), await(() -> verification() != null));
        verification().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(texts(login), await(() -> shadowOf(login).peekNextStartedActivity() != null));
        // A shop's first login opens it for queueing: the setup guide, then its queue screen.
        Activity queue = StartApp.walkOn(login, "nobody");
        assertTrue(String.valueOf(queue), queue instanceof QueueHDActivity);
        assertEquals(QueueServerStore.idOf("a8shop01"), CommonUtilsKt.getShopId());
        assertTrue(SilentLoginManger.INSTANCE.checkValid());

        // The next start of the app goes straight to the queue of that shop: the device is still signed in.
        Activity again = StartApp.walk("nobody");
        assertTrue(String.valueOf(again), again instanceof QueueHDActivity);
        assertEquals(QueueServerStore.idOf("a8shop01"), CommonUtilsKt.getShopId());
    }

    @Test
    public void theLoginScreenStaysWhenTheDeviceIsUnboundOrTheUserDeclines() throws Exception {
        serial("A8-SN-0002");
        Activity login = startToLogin();
        assertFalse(texts(login), await(() -> verification() != null));
        assertNull(shadowOf(login).getNextStartedActivity());

        // Bound now: the login screen opens again and the user declines the verification.
        ShopContentStore.bindDevice("a8shop02", "A8-SN-0002");
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(texts(again), await(() -> verification() != null));
        verification().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(await(() -> shadowOf(again).peekNextStartedActivity() != null));
        assertFalse(SilentLoginManger.INSTANCE.checkValid());
        assertTrue(texts(again), texts(again).contains("登录"));
    }
}
