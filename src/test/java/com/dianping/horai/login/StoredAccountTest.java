package com.dianping.horai.login;

import android.app.Application;

import com.dianping.horai.StartApp;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A password login keeps the signed-in account in the app's settings, without the password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class StoredAccountTest {

    @Test
    public void theStoredAccountHoldsNoPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The start signs owner01 in with the password "queue-pass".
        StartApp.walk("owner01");
        String stored = PreferencesUtils.getString(app, "SP_ACCOUNT_INFO");
        assertTrue(stored, stored.contains("owner01") && !stored.contains("queue-pass"));

        // With no stored account (as after an update), the account is stored again from the sign-in.
        PreferencesUtils.remove(app, "SP_ACCOUNT_INFO");
        HoraiAccountManager.getInstance().onDestroy();
        assertEquals("owner01", HoraiAccountManager.getInstance().getAccountInfo().getLoginAccount());
        stored = PreferencesUtils.getString(app, "SP_ACCOUNT_INFO");
        assertTrue(stored, stored.contains("owner01") && !stored.contains("queue-pass"));
    }
}
