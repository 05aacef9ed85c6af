package com.dianping.horai.login;

import android.app.Application;

import com.dianping.horai.StartApp;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.mcsupport.MCEPassportFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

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

    /** An account that a host hands to the sign-in SDK (setUserInfo) is stored, as the SDK's own sign-in stores one. */
    @Test
    public void anAccountSetByTheHostIsStored() {
        SignInScreens.startApp();
        Map<String, Object> account = new HashMap<>();
        account.put("accessToken", "host-token-1");
        account.put("refreshToken", "host-refresh-1");
        account.put("expireIn", 7200);
        account.put("refreshIn", 3600);
        account.put("accountLogin", "host-acct-1");
        account.put("accountName", "host-name-1");
        account.put("id", 4201);
        assertTrue(MCEPassportFactory.create().setUserInfo(account));
        assertEquals("host-acct-1", EPassportPersistUtil.getLogin());
        assertEquals("host-token-1", EPassportPersistUtil.getToken());
    }
}
