package com.dianping.horai.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dianping.dataservice.mapi.impl.QueueServerStore;
import com.dianping.dataservice.mapi.impl.ShopContentStore;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.model.AccountInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dianping.horai.UserScreens.idle;
import static com.dianping.horai.UserScreens.snackbars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login screen, account type "美团收银·智能版账号": a POS-cashier account logs in to its shop; another account is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PosCashierLoginTest {

    /** Types the account and password, ticks the privacy box and taps "登录"; returns the screen started, or null. */
    private static Intent logIn(Activity login, String account) throws Exception {
        // Screens started before (the logout's own start of this screen) are behind us.
        while (shadowOf(login).getNextStartedActivity() != null) {
            idle();
        }
        ((TextView) login.findViewById(R.id.username)).setText(account);
        // The password the start signed owner01 in with (the sign-in stand-in keeps an account's password).
        ((TextView) login.findViewById(R.id.password)).setText("queue-pass");
        CheckBox agree = login.findViewById(R.id.userAgreementCheckBox);
        if (!agree.isChecked()) {
            agree.performClick();
        }
        login.findViewById(R.id.account_controller_btn).performClick();
        for (int i = 0; i < 30 && shadowOf(login).peekNextStartedActivity() == null; i++) {
            idle();
        }
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void aPosCashierAccountLogsInToItsShop() throws Exception {
        ShopContentStore.bindPosCashier("cashier01", "tenant-88", "merchant-2024");
        Activity queue = StartApp.walk("owner01");

        // Log out, then switch the account type on the login screen.
        LoginUtilsKt.commonLogout(queue);
        Intent toLogin = shadowOf(queue).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        idle();
        login.findViewById(R.id.checkAccountView).performClick();
        assertTrue(HoraiAccountManager.getInstance().isRmsLogin());
        assertEquals("请使用美团收银·智能版账号登录", ((TextView) login.findViewById(R.id.titleTextView)).getText().toString());

        // An account that is no POS-cashier account has no cashier shop: the login stops on this screen.
        assertNull(logIn(login, "owner01"));
        assertTrue(snackbars(login), snackbars(login).contains("该账号未绑定收银门店"));

        // The cashier's shop opens for queueing at its first login: its setup guide.
        Intent next = logIn(login, "cashier01");
        assertTrue(String.valueOf(next), next != null && next.getData() != null && next.getData().toString().startsWith("horai://guide"));
        AccountInfo account = HoraiAccountManager.getInstance().getAccountInfo();
        assertEquals(String.valueOf(QueueServerStore.idOf("cashier01")), account.getPoiId());
        assertEquals("tenant-88", account.getTenantId());
        assertEquals("merchant-2024", account.getMerchantNo());
        assertEquals(QueueServerStore.idOf("cashier01"), CommonUtilsKt.getShopId());
    }
}
