package com.dianping.horai.login;

import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.biz.impl.LoginBiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The SSO client before its SDK is set up (no builder), as a login screen brought back without it
 * finds it. A class of its own: the SSO client's network service, once made, stays for the process.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoWithoutSetupTest {

    @Test
    public void channelLookupGoesAheadWithoutTheBuilder() {
        assertNull(SsoLoginAgent.INSTANCE.getBuilder());
        assertNotNull(new LoginBiz().getAccountChannelInfo("sso-user-2", "", "", null));
    }
}
