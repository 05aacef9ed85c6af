/*
 * Signs an account in through the app's login screen, then drives the older SDK's bind-phone
 * activity for that account. The bind screen is built only after getLogin reports the account. On
 * the bind screen the test requests an SMS code for one number and submits a wrong code, expecting
 * an error and the screen still open. It then submits the code SignInServer recorded for that
 * number, expecting the screen to finish with a success message.
 */
package com.dianping.horai.login;

import android.widget.CheckBox;

import com.dianping.horai.R;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.SignInServer;
import com.meituan.epassport.libcore.modules.bindphone.EPassportBindPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dianping.horai.login.SignInScreens.await;
import static com.dianping.horai.login.SignInScreens.awaitText;
import static com.dianping.horai.login.SignInScreens.click;
import static com.dianping.horai.login.SignInScreens.pause;
import static com.dianping.horai.login.SignInScreens.texts;
import static com.dianping.horai.login.SignInScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older sign-in SDK's bind-phone screen (libcore EPassportBindPhoneActivity), for an account signed in on the app's login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LibcoreBindPhoneTest {

    @Test
    public void refusesAWrongCodeThenBindsThePhoneWithTheCodeSentToIt() throws Exception {
        LoginActivity login = SignInScreens.openLogin();
        ((CheckBox) login.findViewById(R.id.userAgreementCheckBox)).setChecked(true);
        type(login, R.id.username, "core-bind-1");
        type(login, R.id.password, "core-pass-1");
        click(login, R.id.account_controller_btn);
        // The login counts as done once the login screen starts another activity. texts(login) is
        // the failure message, so a failed wait shows what the screen displayed. await polls 100
        // rounds of idle plus a 30 ms sleep, about three seconds.
        assertTrue(texts(login), await(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals("core-bind-1", EPassportSDK.getInstance().getLogin(login));

        EPassportBindPhoneActivity screen = Robolectric.buildActivity(EPassportBindPhoneActivity.class).setup().get();
        type(screen, R.id.phoneEt, "13900000041");
        click(screen, R.id.smsCodeTtv);
        // Sending is done when SignInServer holds a code for this exact number; the same lookup
        // supplies the correct code further down.
        assertTrue(texts(screen), await(() -> SignInServer.lastSmsCode("13900000041") != null));
        // 000000 serves as the wrong code; the test relies on it differing from the code just
        // recorded.
        type(screen, R.id.smsCodeEt, "000000");
        click(screen, R.id.bindBut);
        assertTrue(texts(screen), awaitText(screen, "验证码错误"));
        // A refused code must leave the screen open so the user can try again.
        assertFalse(screen.isFinishing());
        // pause sleeps 1.1 s because the SDK's screens take one tap a second; without it the
        // second tap on bindBut may be ignored.
        pause();
        type(screen, R.id.smsCodeEt, SignInServer.lastSmsCode("13900000041"));
        click(screen, R.id.bindBut);
        assertTrue(texts(screen), await(screen::isFinishing));
        // awaitText also reads the latest toast, so the success message can still be found after
        // the screen has finished.
        assertTrue(texts(screen), awaitText(screen, "绑定成功"));
    }
}
