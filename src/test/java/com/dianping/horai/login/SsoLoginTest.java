/*
 * Opens the SSO login screen as the sign-in SDK does: an SSOFragment shown in a bare
 * FragmentActivity starts JTLoginActivity for a result, which the test then builds and drives. An
 * empty username is refused on the screen, and a valid username and password end it with RESULT_OK
 * and a login_result JSON holding the account and a non-empty ssoid. A second screen, started
 * straight from SsoLoginAgent with REQUEST, shows that the same user is then refused with a
 * different password and the screen stays open.
 */
package com.dianping.horai.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.dianping.horai.R;
import com.meituan.epassport.base.sso.SSOFragment;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.view.activity.JTLoginActivity;
import com.meituan.ssologin.view.widget.LoginEditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dianping.horai.login.SignInScreens.await;
import static com.dianping.horai.login.SignInScreens.awaitText;
import static com.dianping.horai.login.SignInScreens.click;
import static com.dianping.horai.login.SignInScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SSO login screen, opened the way the sign-in SDK opens it when a sign-in must go through SSO (SSOFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SsoLoginTest {

    /**
     * Request code handed to SsoLoginAgent.startLoginActivity for the second SSO screen.
     */
    private static final int REQUEST = 10000;

    @Test
    public void ssoLoginGivesTheAppASessionAndRefusesEmptyOrWrongInput() throws Exception {
        SignInScreens.startApp();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new SSOFragment().show(host.getSupportFragmentManager(), "sso");
        // The ForResult peek checks that the fragment started the SSO screen for a result, which
        // is how its outcome reaches the caller.
        assertTrue(await(() -> shadowOf(host).peekNextStartedActivityForResult() != null));
        // follow builds the SSO screen from the intent the host started.
        JTLoginActivity sso = SignInScreens.follow(host);

        click(sso, R.id.mActionBtn);
        // With nothing typed, the action button must show the empty-username message.
        assertTrue(texts(sso), awaitText(sso, "用户名不能为空"));

        ((LoginEditText) sso.findViewById(R.id.mUserNameEdit)).setText("sso-user-1");
        ((LoginEditText) sso.findViewById(R.id.mPasswordEdit)).setText("SsoPass123");
        SignInScreens.pause();
        click(sso, R.id.mActionBtn);
        assertTrue(texts(sso), await(sso::isFinishing));
        // Finishing alone could mean a cancel; RESULT_OK confirms a successful sign-in.
        assertEquals(Activity.RESULT_OK, shadowOf(sso).getResultCode());
        Intent result = shadowOf(sso).getResultIntent();
        // The outcome arrives as one JSON string in the login_result extra.
        JSONObject login = new JSONObject(result.getStringExtra("login_result"));
        assertEquals("sso-user-1", login.getString("account"));
        // A non-empty ssoid shows the sign-in produced an SSO session identifier.
        assertFalse(login.getString("ssoid").isEmpty());

        // Signed up by that first sign-in: another password is refused.
        SsoLoginAgent.INSTANCE.startLoginActivity(host, null, null, REQUEST);
        // startLoginActivity with REQUEST must also start the screen for a result.
        assertTrue(await(() -> shadowOf(host).peekNextStartedActivityForResult() != null));
        JTLoginActivity again = SignInScreens.follow(host);
        ((LoginEditText) again.findViewById(R.id.mUserNameEdit)).setText("sso-user-1");
        ((LoginEditText) again.findViewById(R.id.mPasswordEdit)).setText("OtherPass123");
        SignInScreens.pause();
        click(again, R.id.mActionBtn);
        assertTrue(texts(again), awaitText(again, "用户名或密码错误"));
        // A refused sign-in leaves the screen open, so no result is returned.
        assertFalse(again.isFinishing());
    }
}
