/*
 * Opens an account on SignInServer, fills the SDK's login page and taps login twice. On the first
 * tap the verification dialog titled 安全验证 is declined: the page must stay open and the account
 * must not be the signed-in login. After the one-second tap throttle, the second tap's dialog is
 * confirmed: the page must finish with the account signed in. verification scans the shown dialogs
 * for that title, and awaitVerification polls until one shows.
 */
package com.dianping.horai.login;

import android.app.AlertDialog;
import android.app.Dialog;

import com.dianping.horai.R;
import com.meituan.epassport.SignInServer;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.login.EPassportLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.dianping.horai.login.SignInScreens.await;
import static com.dianping.horai.login.SignInScreens.click;
import static com.dianping.horai.login.SignInScreens.pause;
import static com.dianping.horai.login.SignInScreens.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Risk verification (Yoda): a password sign-in on a device the account has not used asks the user to confirm it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RiskVerificationTest {

    /** The verification that Yoda shows: a confirmation titled 安全验证. */
    private static AlertDialog verification() {
        // isShowing skips any listed dialog that has since closed; the title check singles out the
        // verification among other alert dialogs.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && "安全验证".contentEquals(org.robolectric.Shadows.shadowOf((AlertDialog) dialog).getTitle())) {
                return (AlertDialog) dialog;
            }
        }
        // No matching dialog yet: null, which keeps await polling.
        return null;
    }

    private static AlertDialog awaitVerification() {
        assertTrue(await(() -> verification() != null));
        // The dialog is looked up again because the await condition keeps only a boolean.
        return verification();
    }

    @Test
    public void newDeviceSignInPassesOnlyWhenTheUserConfirms() {
        SignInServer.openAccount("risk-acct-1", "RiskPass123", "13900000041");
        EPassportLoginActivity screen = SignInScreens.openSdkLoginPage("risk-acct-1", "RiskPass123");

        click(screen, R.id.account_login_btn);
        AlertDialog declined = awaitVerification();
        // The negative button declines the verification.
        declined.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        SignInScreens.idle();
        assertFalse(screen.isFinishing());
        assertNotEquals("risk-acct-1", EPassportSdkManager.getLogin());

        // Without this 1.1 s pause the SDK's click throttle may ignore the second tap on the login
        // button.
        pause();
        click(screen, R.id.account_login_btn);
        AlertDialog confirmed = awaitVerification();
        confirmed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming leads to a sign-in answered on worker threads, so finishing is awaited rather
        // than checked at once.
        assertTrue(texts(screen), await(screen::isFinishing));
        assertEquals("risk-acct-1", EPassportSdkManager.getLogin());
    }
}
