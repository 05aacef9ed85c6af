/*
 * Drives the SDK's find-password flows from the app's LoginActivity under Robolectric. openFind
 * taps the forgot link, chooses a row of the dialog that opens and follows the activity it starts,
 * and finish closes the success dialog. Tests seed accounts on SignInServer and identify them by
 * phone or by account name, using the SMS code the server issued. They set a new password, sign in
 * again with it, and check refusals of unknown input and wrong codes. The last test drives the
 * SDK's bottom sheet alone.
 */
package com.dianping.horai.login;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dianping.horai.R;
import com.meituan.epassport.SignInServer;
import com.meituan.epassport.manage.forgot.view.EPassportFindPasswordActivity;
import com.meituan.epassport.modules.login.view.SmsVerifyActivity;
import com.meituan.epassport.widgets.BottomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dianping.horai.login.SignInScreens.await;
import static com.dianping.horai.login.SignInScreens.awaitText;
import static com.dianping.horai.login.SignInScreens.click;
import static com.dianping.horai.login.SignInScreens.follow;
import static com.dianping.horai.login.SignInScreens.texts;
import static com.dianping.horai.login.SignInScreens.type;
import static com.dianping.horai.login.SignInScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "忘记密码" on the login screen: finding an account by its phone, and finding the password of an account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ForgotPasswordTest {

    private static EPassportFindPasswordActivity openFind(LoginActivity login, String row) throws Exception {
        // The link opens a dialog, not an activity; its row is found by label in the latest
        // dialog.
        click(login, R.id.findPwdView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = withText(dialog.getWindow().getDecorView(), row);
        assertNotNull("find dialog row " + row, button);
        button.performClick();
        return follow(login);
    }

    /** "我知道了" on the success dialog closes the flow. */
    private static void finish(EPassportFindPasswordActivity find) {
        // The success dialog is a fragment tagged FindPasswordSuccess, and its view exists only
        // once the fragment is attached, hence the wait.
        DialogFragment done = (DialogFragment) find.getSupportFragmentManager().findFragmentByTag("FindPasswordSuccess");
        assertTrue(texts(find), await(() -> done.getView() != null));
        // idle runs the work posted by the click, after which the flow's activity must be
        // finishing.
        done.getView().findViewById(R.id.right_btn).performClick();
        SignInScreens.idle();
        assertTrue(find.isFinishing());
    }

    @Test
    public void findAccountByPhoneAndSetItsPassword() throws Exception {
        SignInServer.openAccount("find-acct-1", "old-pass-1", "13900000011");
        LoginActivity login = SignInScreens.openLogin();
        EPassportFindPasswordActivity find = openFind(login, "忘记账号");
        assertTrue(texts(find), texts(find).contains("验证手机号"));

        type(find, R.id.phone_number_ict, "13900000011");
        click(find, R.id.send_verify_code_btn);
        // The code is read back from the server once it has been issued, never assumed.
        assertTrue(await(() -> SignInServer.lastSmsCode("13900000011") != null));
        type(find, R.id.sms_code_ict, SignInServer.lastSmsCode("13900000011"));
        click(find, R.id.commit_btn);
        // A correct code lists the accounts bound to the phone, and the account name appearing
        // shows the list is filled.
        assertTrue(texts(find), awaitText(find, "find-acct-1"));

        RecyclerView accounts = find.findViewById(R.id.info_rv);
        // This phone has one bound account, so the first row is that account; tapping it leads to
        // the new-password field.
        accounts.getChildAt(0).performClick();
        SignInScreens.idle();
        type(find, R.id.new_password_ict, "new-pass-1");
        click(find, R.id.commit_btn);
        assertTrue(texts(find), await(() -> find.getSupportFragmentManager().findFragmentByTag("FindPasswordSuccess") != null));
        finish(find);

        // Back on the login screen: the old password is refused, the new one is taken (this device is new to the
        // account, so the sign-in goes on to the SMS step).
        ((CheckBox) login.findViewById(R.id.userAgreementCheckBox)).setChecked(true);
        type(login, R.id.username, "find-acct-1");
        type(login, R.id.password, "old-pass-1");
        click(login, R.id.account_controller_btn);
        // The old password fails with 登录失败 (login failed) and starts no activity.
        assertTrue(texts(login), awaitText(login, "登录失败"));
        assertNull(shadowOf(login).peekNextStartedActivity());
        type(login, R.id.password, "new-pass-1");
        click(login, R.id.account_controller_btn);
        assertTrue(await(() -> shadowOf(login).peekNextStartedActivity() != null));
        // Only the class of the started activity is compared.
        assertEquals(SmsVerifyActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void findPasswordOfAnAccount() throws Exception {
        SignInServer.openAccount("find-pwd-1", "old-pass-2", "13900000012");
        LoginActivity login = SignInScreens.openLogin();
        EPassportFindPasswordActivity find = openFind(login, "忘记密码");
        assertTrue(texts(find), texts(find).contains("输入账号"));

        type(find, R.id.account_ict, "find-pwd-1");
        click(find, R.id.commit_btn);
        // The masked phone keeps its first three and last four digits. The next step reads the
        // issued code without waiting, relying on it being sent by the time this step shows.
        assertTrue(texts(find), awaitText(find, "139****0012"));
        type(find, R.id.sms_code_ict, SignInServer.lastSmsCode("13900000012"));
        click(find, R.id.commit_btn);
        // The new-password field exists only on the next step, so its appearance marks the code as
        // accepted.
        assertTrue(texts(find), await(() -> find.findViewById(R.id.new_password_ict) != null));
        type(find, R.id.new_password_ict, "new-pass-2");
        click(find, R.id.commit_btn);
        assertTrue(texts(find), await(() -> find.getSupportFragmentManager().findFragmentByTag("FindPasswordSuccess") != null));
        finish(find);
    }

    @Test
    public void findingRefusesUnknownInputAndWrongCodes() throws Exception {
        SignInServer.openAccount("find-rule-1", "old-pass-3", "13900000013");
        LoginActivity login = SignInScreens.openLogin();
        EPassportFindPasswordActivity byAccount = openFind(login, "忘记密码");
        type(byAccount, R.id.account_ict, "no-such-account");
        click(byAccount, R.id.commit_btn);
        // An unknown account is refused with 账号不存在 (account does not exist).
        assertTrue(texts(byAccount), awaitText(byAccount, "账号不存在"));

        // A second find activity is opened from the same login screen.
        EPassportFindPasswordActivity byPhone = openFind(login, "忘记账号");
        type(byPhone, R.id.phone_number_ict, "13900000099");
        click(byPhone, R.id.send_verify_code_btn);
        // A phone bound to no account is refused with 该手机号未绑定账号 (phone bound to no account), and
        // no code is issued for it.
        assertTrue(texts(byPhone), awaitText(byPhone, "该手机号未绑定账号"));
        assertNull(SignInServer.lastSmsCode("13900000099"));

        type(byPhone, R.id.phone_number_ict, "13900000013");
        click(byPhone, R.id.send_verify_code_btn);
        assertTrue(await(() -> SignInServer.lastSmsCode("13900000013") != null));
        // The same derived-wrong-code rule as above: 000000, or 111111 when the issued code is
        // 000000.
        type(byPhone, R.id.sms_code_ict, "000000".equals(SignInServer.lastSmsCode("13900000013")) ? "111111" : "000000");
        click(byPhone, R.id.commit_btn);
        assertTrue(texts(byPhone), awaitText(byPhone, "验证码错误"));
        // After a wrong code the flow stays on the phone step.
        assertTrue(texts(byPhone), texts(byPhone).contains("验证手机号"));
    }

    /** The sign-in SDK's "forgot" sheet asks the host about the row tapped; a row the host leaves opens its own flow. */
    @Test
    public void theForgotSheetAsksTheHostAboutTheRowTapped() {
        // Any activity the sheet starts is recorded on this host's shadow.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> asked = new ArrayList<>();
        BottomDialog.OnActionClickListener onlyPassword = new BottomDialog.OnActionClickListener() {
            @Override
            public boolean onForgotPassword() {
                asked.add("password");
                // Returning true claims the row, and the assertions after the tap show that the
                // sheet then starts nothing.
                return true;
            }

            @Override
            public boolean onForgotAccountAndPassword() {
                asked.add("account");
                // Returning false leaves the row to the sheet, which then opens its own flow.
                return false;
            }
        };
        BottomDialog sheet = new BottomDialog(host, R.style.BottomDialogs);
        sheet.setOnActionClickListener(onlyPassword);
        sheet.showExternal();
        sheet.findViewById(R.id.pretty_forget_password).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());

        // A fresh sheet is built for the second tap.
        sheet = new BottomDialog(host, R.style.BottomDialogs);
        sheet.setOnActionClickListener(onlyPassword);
        sheet.showExternal();
        sheet.findViewById(R.id.pretty_forget_account).performClick();
        // The account row was declined by the listener, so the sheet started an activity itself.
        assertNotNull(shadowOf(host).getNextStartedActivity());
        // Each tap asked the listener once, in the order the rows were tapped.
        assertEquals(Arrays.asList("password", "account"), asked);
    }
}
