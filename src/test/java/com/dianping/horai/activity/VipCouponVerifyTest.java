package com.dianping.horai.activity;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dataservice.mapi.impl.ShopContentStore;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.view.VipUserDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.dianping.horai.UserScreens.idle;
import static com.dianping.horai.UserScreens.open;
import static com.dianping.horai.UserScreens.snackbars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "VIP免排队": a coupon a consumer took for the shop verifies once by its 4-digit code; the second time it is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class VipCouponVerifyTest {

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
        assertEquals("待用券(1)", ((TextView) screen.findViewById(R.id.couponCountTextView)).getText().toString());

        verify(screen, code);
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip instanceof VipUserDialog);
        assertEquals("Lv3", ((TextView) vip.findViewById(R.id.level)).getText().toString());
        assertEquals("待用券(0)", ((TextView) screen.findViewById(R.id.couponCountTextView)).getText().toString());
        vip.dismiss();

        verify(screen, code);
        assertTrue(snackbars(screen), snackbars(screen).contains("查询不到此券或者为无效券"));
        assertEquals(vip, ShadowDialog.getLatestDialog());
    }
}
