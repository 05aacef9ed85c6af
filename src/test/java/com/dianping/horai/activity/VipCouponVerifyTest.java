package com.dianping.horai.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dataservice.mapi.impl.ShopContentStore;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.view.VipUserDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.dianping.horai.UserScreens.idle;
import static com.dianping.horai.UserScreens.open;
import static com.dianping.horai.UserScreens.snackbars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "VIP免排队": a coupon a consumer took for the shop verifies once by its 4-digit code; the second time it is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class VipCouponVerifyTest {

    /**
     * Types the code and confirms; idle() lets the verify request answer before the caller reads
     * dialogs or snackbars.
     */
    private static void verify(VerifyCouponActivity screen, String code) throws Exception {
        ((EditText) screen.findViewById(R.id.couponEditView)).setText(code);
        screen.findViewById(R.id.confirmBtn).performClick();
        idle();
    }

    @Test
    public void anIssuedCouponVerifiesOnceAndIsRefusedTheSecondTime() throws Exception {
        StartApp.walk("vip01");
        String code = ShopContentStore.issueCoupon("vip01", 4, "小王", 3, "常客", "爱吃辣");

        // The queue menu's "VIP免排队" opens this screen.
        VerifyCouponActivity screen = open(VerifyCouponActivity.class, "verifycoupon", null);
        // The count is loaded when the screen opens, so the freshly issued coupon already shows
        // here.
        assertEquals("待用券(1)", ((TextView) screen.findViewById(R.id.couponCountTextView)).getText().toString());

        verify(screen, code);
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip instanceof VipUserDialog);
        assertEquals("Lv3", ((TextView) vip.findViewById(R.id.level)).getText().toString());
        // After a successful verify the screen's pending count drops from 1 to 0.
        assertEquals("待用券(0)", ((TextView) screen.findViewById(R.id.couponCountTextView)).getText().toString());
        vip.dismiss();

        verify(screen, code);
        // The snackbar texts serve as the failure message, so a failing run shows what was shown
        // instead.
        assertTrue(snackbars(screen), snackbars(screen).contains("查询不到此券或者为无效券"));
        // The latest dialog is still the dismissed VIP dialog, so the refused code opened no new
        // one.
        assertEquals(vip, ShadowDialog.getLatestDialog());
    }

    @Test
    public void thePendingListVerifiesByCouponAndAnotherShopsCodeIsRefused() throws Exception {
        StartApp.walk("vip02");
        String first = ShopContentStore.issueCoupon("vip02", 2, "小李", 1, "带娃");
        String second = ShopContentStore.issueCoupon("vip02", 6, "老张", 5);
        // Each shop's codes are separate, so the other shop's code may repeat one of this shop's;
        // the loop below reissues until it differs.
        String otherShops = ShopContentStore.issueCoupon("vip03", 2, "小赵", 2);
        while (otherShops.equals(first) || otherShops.equals(second)) {
            otherShops = ShopContentStore.issueCoupon("vip03", 2, "小赵", 2);
        }

        // "待用券" opens the pending list with the coupons the screen loaded.
        VerifyCouponActivity screen = open(VerifyCouponActivity.class, "verifycoupon", null);
        screen.findViewById(R.id.couponListHotspot).performClick();
        Intent toList = shadowOf(screen).getNextStartedActivity();
        // The pending list is built from the intent the hotspot click recorded, so it gets the
        // coupons the screen passed.
        CouponListActivity list = Robolectric.buildActivity(CouponListActivity.class, new Intent(toList)).setup().get();
        idle();
        assertEquals("共2张已领待用券", ((TextView) list.findViewById(R.id.countTextView)).getText().toString());
        RecyclerView coupons = list.findViewById(R.id.couponListView);
        View row = coupons.findViewHolderForAdapterPosition(0).itemView;
        // Row 0 holds the first coupon issued.
        assertEquals("券号 " + first, ((TextView) row.findViewById(R.id.couponIDTextView)).getText().toString());

        // Its confirm button, then "确认验券" in the dialog.
        row.findViewById(R.id.confirmBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipUserDialog);
        // Verifying from the list drops its count from 2 to 1.
        assertEquals("共1张已领待用券", ((TextView) list.findViewById(R.id.countTextView)).getText().toString());
        list.finish();
        // The test requires that finishing the list after a verify sets result code 1009.
        assertEquals(1009, shadowOf(list).getResultCode());

        // Back on the screen (which reloads on that result), only the other coupon is pending; another shop's code
        // is no coupon of this shop.
        shadowOf(screen).receiveResult(toList, 1009, null);
        idle();
        assertEquals("待用券(1)", ((TextView) screen.findViewById(R.id.couponCountTextView)).getText().toString());
        verify(screen, otherShops);
        assertTrue(snackbars(screen), snackbars(screen).contains("查询不到此券或者为无效券"));
    }
}
