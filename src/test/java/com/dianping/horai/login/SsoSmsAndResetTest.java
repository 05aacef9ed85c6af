/*
 * Runs the SSO login screen's SMS login and forgot-password flows, reaching JTLoginActivity either
 * through SSOFragment (openSso) or from the SDK's EPassportLoginActivity account login button.
 * codeScreen walks from an entry button to the phone-and-account form, then to the code screen,
 * and fills in the code SignInServer sent. The code screen's outgoing intent is passed to the SSO
 * screen's ActivityController with newIntent, playing the part of Android bringing the existing
 * SSO screen back. assertSignedIn then checks that the SSO screen finished with RESULT_OK and the
 * expected account in login_result.
 */
package com.dianping.horai.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.dianping.horai.R;
import com.meituan.epassport.SignInServer;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.login.EPassportLoginActivity;
import com.meituan.epassport.base.sso.SSOFragment;
import com.meituan.ssologin.view.activity.JTLoginActivity;
import com.meituan.ssologin.view.widget.AuthCodeView;
import com.meituan.ssologin.view.widget.LoginEditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static com.dianping.horai.login.SignInScreens.await;
import static com.dianping.horai.login.SignInScreens.awaitText;
import static com.dianping.horai.login.SignInScreens.click;
import static com.dianping.horai.login.SignInScreens.follow;
import static com.dianping.horai.login.SignInScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/** SMS login and forgot password of the SSO login screen, opened as the sign-in SDK opens it (SSOFragment), also from its login page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SsoSmsAndResetTest {

    /**
     * Returns the controller, not the activity, so tests can later deliver intents to this same
     * SSO screen with newIntent.
     */
    private static ActivityController<JTLoginActivity> openSso() {
        SignInScreens.startApp();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new SSOFragment().show(host.getSupportFragmentManager(), "sso");
        assertTrue(await(() -> shadowOf(host).peekNextStartedActivityForResult() != null));
        // Building from the started intent keeps whatever extras the SDK put on it;
        // getNextStartedActivity also consumes that intent.
        return Robolectric.buildActivity(JTLoginActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /** From the SSO screen's entry (短信登录 / 忘记密码): account and phone, then the code sent to the phone. */
    private static Activity codeScreen(JTLoginActivity sso, int entry, String login, String phone) throws Exception {
        // entry is either the SMS login button or the forgot-password button; both lead to the
        // same phone-and-account form.
        click(sso, entry);
        Activity verify = follow(sso);
        ((LoginEditText) verify.findViewById(R.id.mPhoneEdit)).setText(phone);
        ((LoginEditText) verify.findViewById(R.id.mAccountEdit)).setText(login);
        click(verify, R.id.mGetCodeBtn);
        // Asking for a code starts the code screen, which follow builds next.
        assertTrue(texts(verify), await(() -> shadowOf(verify).peekNextStartedActivity() != null));
        Activity captcha = follow(verify);
        assertTrue(texts(captcha), await(() -> SignInServer.lastSmsCode(phone) != null));
        // The code screen names the phone with a +86- prefix, for example "验证码已发送至
        // +86-13900000051".
        assertTrue(texts(captcha), awaitText(captcha, "验证码已发送至 +86-" + phone));
        ((EditText) ((AuthCodeView) captcha.findViewById(R.id.mAuthCodeView)).getChildAt(0)).setText(SignInServer.lastSmsCode(phone));
        // The code is typed into the first field of the AuthCodeView; callers wait for what the
        // code screen starts next.
        return captcha;
    }

    /**
     * Shared success check: the SSO screen finishes, returns RESULT_OK, and its login_result JSON
     * names this account.
     */
    private static void assertSignedIn(JTLoginActivity sso, String login) throws Exception {
        assertTrue(texts(sso), await(sso::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(sso).getResultCode());
        assertEquals(login, new JSONObject(shadowOf(sso).getResultIntent().getStringExtra("login_result")).getString("account"));
    }

    @Test
    public void smsLoginSignsIn() throws Exception {
        SignInServer.openAccount("sso-sms-1", "SmsPass123", "13900000051");
        ActivityController<JTLoginActivity> sso = openSso();
        // For SMS login the filled code is enough; the code screen then starts the way back to the
        // SSO screen.
        Activity captcha = codeScreen(sso.get(), R.id.mSmsLoginBtn, "sso-sms-1", "13900000051");
        assertTrue(texts(captcha), await(() -> shadowOf(captcha).peekNextStartedActivity() != null));
        Intent back = shadowOf(captcha).getNextStartedActivity();
        // newIntent hands that intent to the SSO screen already built, which then completes the
        // sign-in.
        sso.newIntent(back);
        assertSignedIn(sso.get(), "sso-sms-1");
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        // OldPass123 is the password that must stop working after the reset.
        SignInServer.openAccount("sso-reset-1", "OldPass123", "13900000052");
        ActivityController<JTLoginActivity> sso = openSso();
        Activity captcha = codeScreen(sso.get(), R.id.mForgetBtn, "sso-reset-1", "13900000052");
        assertTrue(texts(captcha), await(() -> shadowOf(captcha).peekNextStartedActivity() != null));
        // For forgot password the code screen goes on to the form for the new password.
        Activity reset = follow(captcha);
        ((LoginEditText) reset.findViewById(R.id.mNewPassEdit)).setText("NewPass456");
        ((LoginEditText) reset.findViewById(R.id.mNewPassAgainEdit)).setText("NewPass456");
        click(reset, R.id.mDoneBtn);
        assertTrue(texts(reset), awaitText(reset, "重置密码成功"));
        // After a successful reset the reset screen starts the SSO screen again; newIntent
        // delivers it to the existing one.
        sso.newIntent(shadowOf(reset).getNextStartedActivity());

        JTLoginActivity login = sso.get();
        // The reset leaves the account name filled in on the SSO login form.
        assertEquals("sso-reset-1", ((LoginEditText) login.findViewById(R.id.mUserNameEdit)).getText());
        ((LoginEditText) login.findViewById(R.id.mPasswordEdit)).setText("OldPass123");
        SignInScreens.pause();
        click(login, R.id.mActionBtn);
        // The old password must now be refused and the screen must stay open.
        assertTrue(texts(login), awaitText(login, "用户名或密码错误"));
        assertFalse(login.isFinishing());
        ((LoginEditText) login.findViewById(R.id.mPasswordEdit)).setText("NewPass456");
        SignInScreens.pause();
        click(login, R.id.mActionBtn);
        // The new password signs in.
        assertSignedIn(login, "sso-reset-1");
    }

    @Test
    public void ssoAccountOnTheLoginPageSignsInThroughSsoSmsLogin() throws Exception {
        // openSsoAccount, unlike openAccount, makes an account that the SDK login page sends
        // through SSO.
        SignInServer.openSsoAccount("sso-page-1", "PagePass123", "13900000053");
        EPassportLoginActivity page = SignInScreens.openSdkLoginPage("sso-page-1", "PagePass123");
        click(page, R.id.account_login_btn);
        // For this account the login page starts the SSO screen for a result rather than signing
        // in itself.
        assertTrue(texts(page), await(() -> shadowOf(page).peekNextStartedActivityForResult() != null));
        // The SSO screen is built from the page's intent so that newIntent can later be delivered
        // to it.
        ActivityController<JTLoginActivity> sso = Robolectric.buildActivity(JTLoginActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        Activity captcha = codeScreen(sso.get(), R.id.mSmsLoginBtn, "sso-page-1", "13900000053");
        assertTrue(texts(captcha), await(() -> shadowOf(captcha).peekNextStartedActivity() != null));
        sso.newIntent(shadowOf(captcha).getNextStartedActivity());
        assertSignedIn(sso.get(), "sso-page-1");

        // Android hands the SSO screen's result to the login page under the request code it was started with.
        ReflectionHelpers.callInstanceMethod(page, "onActivityResult", from(int.class, 10000),
                from(int.class, Activity.RESULT_OK), from(Intent.class, shadowOf(sso.get()).getResultIntent()));
        // Once the page receives a RESULT_OK login result it finishes, and the SDK then holds the
        // account's login.
        assertTrue(texts(page), await(page::isFinishing));
        assertEquals("sso-page-1", EPassportSdkManager.getLogin());
    }
}
