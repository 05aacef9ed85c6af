/*
 * Drives the app's login screen through sign-ins that need an SMS code from SignInServer, using
 * the SignInScreens helpers to type, tap, poll and follow started screens. The first test signs in
 * from the SMS page: it asks for a code, has a wrong one refused, then signs in with the code the
 * server sent. The second signs in with account and password, is sent on to SmsVerifyActivity, and
 * finishes that step with the code sent to the account's phone. Both tests end with nextScreen
 * naming the guide screen and with the SDK holding the account's login.
 */
package com.dianping.horai.login;

import android.content.Intent;
import android.widget.CheckBox;

import com.dianping.horai.R;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.SignInServer;
import com.meituan.epassport.modules.login.view.SmsVerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.dianping.horai.login.SignInScreens.await;
import static com.dianping.horai.login.SignInScreens.click;
import static com.dianping.horai.login.SignInScreens.follow;
import static com.dianping.horai.login.SignInScreens.texts;
import static com.dianping.horai.login.SignInScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in with an SMS code: the login screen's SMS page, and the SMS step of an account sign-in on a new device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SmsLoginTest {

    /** The screen the login screen went on to (a new account's shop opens for queueing at its first login: its setup guide). */
    private static String nextScreen(LoginActivity login) {
        // The result of await is not checked here; the assertNotNull below fails with the screen's
        // texts if nothing was started in time.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, unlike peek, so nextScreen can read each
        // start of the login screen only once.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("login screen went nowhere; shows: " + texts(login), next);
        // The intent is resolved through the package manager, so a fully qualified class name
        // comes back; callers therefore match it with endsWith.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name;
    }

    @Test
    public void smsPageSendsACodeAndSignsInWithIt() throws Exception {
        // The account's phone number is the key later passed to lastSmsCode to read the code the
        // server sent.
        SignInServer.openAccount("sms-login-1", "pass-sms-1", "13900000021");
        LoginActivity login = SignInScreens.openLogin();
        ((CheckBox) login.findViewById(R.id.userAgreementCheckBox)).setChecked(true);

        // Typing a phone number is what enables the send button checked on the next line.
        type(login, R.id.phone_number, "13900000021");
        assertTrue("send button enabled for a phone number", login.findViewById(R.id.button_getCode).isEnabled());
        click(login, R.id.button_getCode);
        // lastSmsCode stays null until the server has handled the send request, so await polls for
        // it.
        assertTrue(texts(login), await(() -> SignInServer.lastSmsCode("13900000021") != null));

        // Picks a code that surely differs from the one sent: if the server sent "000000", it
        // types "111111", otherwise "000000".
        type(login, R.id.sms_code, "000000".equals(SignInServer.lastSmsCode("13900000021")) ? "111111" : "000000");
        click(login, R.id.mobile_controller_btn);
        assertTrue(await(() -> texts(login).contains("登录失败")));
        // peek leaves any started intent in place, so this only checks that the refused code
        // opened no screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        // Retries with the exact code the server sent to this phone.
        type(login, R.id.sms_code, SignInServer.lastSmsCode("13900000021"));
        click(login, R.id.mobile_controller_btn);
        String next = nextScreen(login);
        assertTrue(next, next.endsWith(".GuideActivity"));
        assertEquals("sms-login-1", EPassportSDK.getInstance().getLogin(login));
    }

    @Test
    public void accountSignInOnANewDeviceAsksForTheCodeSentToTheAccountsPhone() throws Exception {
        SignInServer.openAccount("sms-verify-1", "pass-verify-1", "13900000022");
        LoginActivity login = SignInScreens.openLogin();
        ((CheckBox) login.findViewById(R.id.userAgreementCheckBox)).setChecked(true);
        type(login, R.id.username, "sms-verify-1");
        type(login, R.id.password, "pass-verify-1");
        click(login, R.id.account_controller_btn);
        // This waits for the SMS check screen to be started; follow on the next step builds it
        // from that intent.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);

        SmsVerifyActivity verify = follow(login);
        // The phone is shown masked, first three and last four digits kept: 13900000022 appears as
        // 139****0022.
        assertTrue(texts(verify), texts(verify).contains("139****0022"));
        assertTrue(await(() -> SignInServer.lastSmsCode("13900000022") != null));
        click(verify, R.id.commit_btn);
        // Committing with an empty code field must show the empty-code message, not send a
        // request.
        assertTrue(texts(verify), await(() -> texts(verify).contains("验证码不能为空")));

        type(verify, R.id.captcha_edit, SignInServer.lastSmsCode("13900000022"));
        click(verify, R.id.commit_btn);
        // The check screen finishing hands control back to the login screen, whose next start is
        // read by nextScreen.
        assertTrue(await(verify::isFinishing));
        String next = nextScreen(login);
        assertTrue(next, next.endsWith(".GuideActivity"));
        assertEquals("sms-verify-1", EPassportSDK.getInstance().getLogin(login));
    }
}
