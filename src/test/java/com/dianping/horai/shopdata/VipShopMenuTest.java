/*
 * Turns the account's shop into a VIP shop between two starts, then walks the VIP path the second
 * start opens up. It dismisses the VIP dialog, goes from the menu's VIP免排队 to the coupon check and
 * on to its settings, picks a count of 3 and saves. It then reads the result back from the
 * server's shop config. Each screen is reached with UserTaps.follow from the one before.
 */
package com.dianping.horai.shopdata;

import android.app.Activity;
import android.app.Dialog;

import com.dianping.dataservice.mapi.impl.QueueServerStore;
import com.dianping.dataservice.mapi.impl.ShopSettingsAnswers;
import com.dianping.horai.R;
import com.dianping.horai.SettingsScreens;
import com.dianping.horai.StartApp;
import com.dianping.horai.activity.SettingCouponActivity;
import com.dianping.horai.activity.VerifyCouponActivity;
import com.dianping.horai.base.mapimodel.OQWVipShopDetail;
import com.dianping.horai.localconnect.UserTaps;
import com.dianping.horai.view.VipOpenDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The platform makes a shop a VIP shop: at the next start the queue screen says so (会员功能已开通), its menu has
 * VIP免排队, which opens the coupon check, and from there the VIP settings save the coupons a guest may take.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class VipShopMenuTest {

    @Test
    public void aVipShopGetsTheVipMenuAndItsSettings() throws Exception {
        String account = "vip-shop";
        StartApp.walk(account);
        // The change is made on the server side only, so the first start knows nothing of it.
        ShopSettingsAnswers.makeVipShop(QueueServerStore.idOf(account));

        Activity queue = StartApp.walk(account);
        // The VIP dialog may show after the start, so this waits until the latest dialog is a
        // VipOpenDialog.
        SettingsScreens.await(() -> ShadowDialog.getLatestDialog() instanceof VipOpenDialog);
        Dialog open = ShadowDialog.getLatestDialog();
        // The dialog is left with its 去看看 button before the menu is used.
        UserTaps.tap(open.getWindow().getDecorView(), "去看看");

        queue.findViewById(R.id.menuView).performClick();
        // VIP免排队 sits in the menu's popup, so it is tapped there.
        UserTaps.tapInPopup("VIP免排队");
        Activity verify = UserTaps.follow(queue);
        assertTrue(verify instanceof VerifyCouponActivity);

        verify.findViewById(R.id.couponSettingView).performClick();
        Activity settings = UserTaps.follow(verify);
        assertTrue(settings instanceof SettingCouponActivity);
        // Opens the count picker, and idling lets its dialog show.
        settings.findViewById(R.id.countRelativeLayout).performClick();
        UserTaps.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's lists are laid out first, and the tap below looks for 3 inside them.
        UserTaps.layOutLists(picker.getWindow().getDecorView(), 400, 2000);
        UserTaps.tap(picker.getWindow().getDecorView(), "3");
        settings.findViewById(R.id.saveBtn).performClick();
        // Saving finishes the settings activity, so isFinishing marks the save done.
        SettingsScreens.await(settings::isFinishing);

        OQWVipShopDetail vip = SettingsScreens.server().oQWShopConfigDetail.oQWVipShopDetail;
        // This test picks only the count (3). isVip reflects makeVipShop, and the test sets
        // neither people count.
        assertEquals(1, vip.isVip);
        assertEquals(3, vip.couponCount);
        assertEquals(1, vip.minPeopleCount);
        assertEquals(4, vip.maxPeopleCount);
    }
}
