/*
 * Walks accounts through the app's start with StartApp while QueueServerStore holds their shops. A
 * new shop's setup guide records its progress in preferences under "guide_step_" plus the shop id.
 * An account with two shops lands on a shop list. A second device, told apart only by its UUID,
 * logging in to a shop already in use gets a collision dialog. That dialog offers joining as
 * caller client only after the first device turns multi-login on. The UUID and the client-login
 * flag live in shared singletons, so the third test restores both in its finally block.
 */
package com.dianping.horai.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dianping.dataservice.mapi.impl.QueueServerStore;
import com.dianping.horai.R;
import com.dianping.horai.SettingsScreens;
import com.dianping.horai.StartApp;
import com.dianping.horai.activity.mobile.QueueActivity;
import com.dianping.horai.activity.mobile.ShopListActivity;
import com.dianping.horai.base.manager.UUidManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.horai.base.view.ThreeBtnDialog;
import com.dianping.horai.fragment.MultiLoginSettingFragment;
import com.dianping.horai.view.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shops of an account at login: a new shop's setup guide, the shop list, and a shop held by another device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class ShopAccountsTest {
    /** The guide's last step, as GuideStepActivity stores it per shop. */
    private static final int GUIDE_FINISHED = 4;

    /**
     * -1 is returned when no step is stored for the shop.
     */
    private static int guideStep(int shopId) {
        return PreferencesUtils.getInt(RuntimeEnvironment.getApplication(), "guide_step_" + shopId, -1);
    }

    @Test
    public void aNewShopIsOpenedAtItsFirstLoginThroughTheSetupGuide() throws Exception {
        String account = "accounts-new-shop";
        // idOf gives the shop id the server keeps for this account, used to read that shop's guide
        // step.
        int shopId = QueueServerStore.idOf(account);
        Activity queue = StartApp.walk(account);
        assertTrue(queue instanceof QueueActivity);
        assertEquals(shopId, ShopConfigManager.getInstance().getShopId());
        assertEquals(GUIDE_FINISHED, guideStep(shopId));

        // The shop is open now: signing in again goes straight to the queue screen, without the guide.
        PreferencesUtils.remove(RuntimeEnvironment.getApplication(), "guide_step_" + shopId);
        LoginUtilsKt.commonLogout(queue);
        // walkOn continues from the activity the logout left, through login, to wherever the start
        // ends.
        Activity again = StartApp.walkOn(queue, account);
        assertTrue(again instanceof QueueActivity);
        assertEquals(-1, guideStep(shopId));
    }

    @Test
    public void anAccountWithTwoShopsPicksOneFromTheShopList() throws Exception {
        String account = "accounts-two-shops";
        // addShop returns the new shop's id; the account's first shop is named "门店 " plus the
        // account.
        int second = QueueServerStore.addShop(account, "二号店");
        Activity list = StartApp.walk(account);
        assertTrue(list instanceof ShopListActivity);
        RecyclerView rows = list.findViewById(R.id.shopListRecycler);
        assertEquals("门店 " + account, ((TextView) rows.getChildAt(0).findViewById(R.id.shopName)).getText().toString());
        assertEquals("二号店", ((TextView) rows.getChildAt(1).findViewById(R.id.shopName)).getText().toString());

        // Picking row 1 and then the start button opens the second shop, not the first.
        rows.getChildAt(1).performClick();
        list.findViewById(R.id.startupButton).performClick();
        // The walk goes on only once the list has started its next screen.
        SettingsScreens.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        // The second shop is new too: its guide, then the queue screen, in that shop.
        Activity queue = StartApp.walkOn(list, account);
        assertTrue(queue instanceof QueueActivity);
        assertEquals(second, ShopConfigManager.getInstance().getShopId());
        assertEquals(GUIDE_FINISHED, guideStep(second));
    }

    @Test
    public void aSecondDeviceIsToldTheShopIsInUseAndMayJoinAsCallerClientOnlyWithMultiLogin() throws Exception {
        String account = "accounts-two-devices";
        Activity queue = StartApp.walk(account);
        // The first device's UUID is kept so the same app can switch back to acting as that
        // device.
        String firstDevice = UUidManager.INSTANCE.getUuid();
        String secondDevice = "second-device-of-" + account;
        // The server tells devices apart by this UUID, so changing it makes the next login come
        // from a second device.
        UUidManager.INSTANCE.setUuid(secondDevice);
        try {
            // The second device's app, at its login screen.
            LoginUtilsKt.commonLogout(queue);
            Intent intent = shadowOf(queue).getNextStartedActivity();
            Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
            ((TextView) login.findViewById(R.id.username)).setText(account);
            ((TextView) login.findViewById(R.id.password)).setText("queue-pass");
            CheckBox agree = login.findViewById(R.id.userAgreementCheckBox);
            if (!agree.isChecked()) {
                agree.performClick();
            }
            login.findViewById(R.id.account_controller_btn).performClick();
            // button returns null while no dialog is showing, so this waits until the collision
            // dialog is up.
            SettingsScreens.await(() -> button(ShadowDialog.getLatestDialog(), login.getString(R.string.collision_text)) != null);
            // Multi-login is off: continue (signing the first device out) or cancel, no caller-client choice.
            Dialog inUse = ShadowDialog.getLatestDialog();
            // With multi-login off, the dialog offers no caller-client choice.
            assertNull(button(inUse, "作为叫号机登录"));
            button(inUse, login.getString(R.string.collision_cancel)).performClick();

            // On the first device, the shop turns multi-login on.
            UUidManager.INSTANCE.setUuid(firstDevice);
            MultiLoginSettingFragment page = SettingsScreens.open(MultiLoginSettingFragment.class);
            ((SwitchView) page.getView().findViewById(R.id.switchButton)).setOpened(true);
            // postStatus sends the switch's state; the wait ends when the server's shop config
            // reports multi-login as 1.
            page.postStatus();
            SettingsScreens.await(() -> SettingsScreens.server().oQWShopConfigDetail.isMultiLoginOpen == 1);

            UUidManager.INSTANCE.setUuid(secondDevice);
            // The same login screen taps again, now as the second device.
            login.findViewById(R.id.account_controller_btn).performClick();
            // With multi-login on, the collision comes as a ThreeBtnDialog, whose third button is
            // the caller-client choice.
            SettingsScreens.await(() -> ShadowDialog.getLatestDialog() instanceof ThreeBtnDialog);
            inUse = ShadowDialog.getLatestDialog();
            assertTrue(inUse.isShowing());
            assertNotNull(button(inUse, login.getString(R.string.collision_text)));
            button(inUse, "作为叫号机登录").performClick();
            assertTrue(ShopConfigManager.getInstance().isClientLogin());
            assertEquals(QueueServerStore.idOf(account), ShopConfigManager.getInstance().getClientShopId());
            // Joining as caller client starts a screen whose data URI has the host queueclient.
            assertEquals("queueclient", shadowOf(login).getNextStartedActivity().getData().getHost());
        } finally {
            // Restoring the first UUID and clearing client login keeps this test's device identity
            // from leaking into other tests.
            UUidManager.INSTANCE.setUuid(firstDevice);
            ShopConfigManager.getInstance().setClientLogin(false);
        }
    }

    /**
     * Returns the first view under the dialog's window whose text contains the given text, or null
     * when the dialog is null, not showing, or has no such view.
     */
    private static View button(Dialog dialog, String text) {
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, not
        // only exact matches.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }
}
