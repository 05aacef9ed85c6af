/*
 * Drives the sign-in SDK's account-management screens under Robolectric at a landscape tablet
 * size. Each test signs in on the SDK's login page and then starts one manager screen. Screens
 * started from the application are picked up with followFromApp, while bindPhone starts from a
 * bare host activity and is followed from that activity. The SignInScreens helpers type, click and
 * poll until the SDK's asynchronous answers appear. SignInServer seeds accounts and hands back the
 * SMS codes it issued. pause is called between a refused submission and its retry.
 */
package com.dianping.horai.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dianping.horai.R;
import com.meituan.epassport.SignInServer;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.login.EPassportLoginActivity;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.manage.EPassportAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.dianping.horai.login.SignInScreens.await;
import static com.dianping.horai.login.SignInScreens.awaitText;
import static com.dianping.horai.login.SignInScreens.click;
import static com.dianping.horai.login.SignInScreens.followFromApp;
import static com.dianping.horai.login.SignInScreens.pause;
import static com.dianping.horai.login.SignInScreens.texts;
import static com.dianping.horai.login.SignInScreens.type;
import static com.dianping.horai.login.SignInScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens of the sign-in SDK (EPassportAccountManager), for an account signed in through the SDK's login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AccountManagerScreensTest {

    /**
     * Activities started from the application context, not an activity, need
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private static final int NEW_TASK = Intent.FLAG_ACTIVITY_NEW_TASK;

    /** Signs in on the SDK's own login screen, as a host app opens it. */
    private static void signIn(String login, String password) {
        // The page opens prefilled. Success is the screen finishing and the SDK's stored login
        // equalling the account.
        EPassportLoginActivity screen = SignInScreens.openSdkLoginPage(login, password);
        click(screen, R.id.account_login_btn);
        // The screen's texts serve as the failure message, so a failed sign-in shows what was on
        // screen.
        assertTrue(texts(screen), await(screen::isFinishing));
        assertEquals(login, EPassportSdkManager.getLogin());
    }

    /**
     * Sets the text straight on the SDK's form field rather than through type().
     */
    private static String form(Activity screen, int id, String text) {
        ((EPassportFormEditText) screen.findViewById(id)).setText(text);
        return text;
    }

    @Test
    public void modifyPassword() throws Exception {
        signIn("mgr-pwd-1", "OldPass123");
        EPassportAccountManager.startModifyPasswordActivity(RuntimeEnvironment.getApplication(), NEW_TASK);
        Activity screen = followFromApp();
        // With the fields empty, the complete button starts disabled.
        assertFalse("complete with empty fields", screen.findViewById(R.id.complete_button).isEnabled());

        type(screen, R.id.origin_pwd, "WrongPass123");
        type(screen, R.id.new_pwd, "NewPass456");
        click(screen, R.id.complete_button);
        // A wrong original password shows 原密码错误 (wrong original password) and leaves the screen
        // open.
        assertTrue(texts(screen), awaitText(screen, "原密码错误"));

        pause();
        // Only the original password is retyped; the new password typed before stays in its field.
        type(screen, R.id.origin_pwd, "OldPass123");
        click(screen, R.id.complete_button);
        assertTrue(texts(screen), await(screen::isFinishing));
        // Either success wording is accepted.
        assertTrue(texts(screen), texts(screen).contains("密码修改成功") || texts(screen).contains("修改成功"));

        // The new password is the account's now: the SDK's login takes it.
        signIn("mgr-pwd-1", "NewPass456");
    }

    @Test
    public void modifyNameAndAccount() throws Exception {
        signIn("mgr-name-1", "NamePass123");
        EPassportAccountManager.startModifyNameActivity(RuntimeEnvironment.getApplication(), NEW_TASK);
        Activity name = followFromApp();
        assertFalse(name.findViewById(R.id.new_name_complete_button).isEnabled());
        // A name of only spaces is refused as empty with 姓名不能为空 (name cannot be empty).
        form(name, R.id.ep_name_edit, "   ");
        click(name, R.id.new_name_complete_button);
        assertTrue(texts(name), awaitText(name, "姓名不能为空"));
        pause();
        form(name, R.id.ep_name_edit, "王店长");
        click(name, R.id.new_name_complete_button);
        assertTrue(texts(name), await(name::isFinishing));

        EPassportAccountManager.startModifyAccountActivity(RuntimeEnvironment.getApplication(), NEW_TASK);
        Activity account = followFromApp();
        // The current account appears masked, keeping its first and last characters: mgr-name-1
        // shows as m***1.
        assertTrue(texts(account), awaitText(account, "m***1"));
        assertFalse(account.findViewById(R.id.complete_button).isEnabled());
        type(account, R.id.user_account, "mgr_name_2");
        click(account, R.id.complete_button);
        assertTrue(texts(account), await(account::isFinishing));
    }

    /** The send-code button of the bind screen's code field (it has no id). */
    private static View sendCode(Activity screen) {
        // Searches only under the code field's view, for the view showing 获取验证码 (get code).
        return withText(screen.findViewById(R.id.smsCodeEt), "获取验证码");
    }

    @Test
    public void bindPhone() throws Exception {
        signIn("mgr-bind-1", "BindPass123");
        // A bare Robolectric activity hosts bindPhone, and the intent it starts is read from the
        // host's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EPassportAccountManager.bindPhone(host);
        // The bind screen is started asynchronously, so the test waits until the host records a
        // started intent.
        assertTrue(await(() -> shadowOf(host).peekNextStartedActivity() != null));
        Activity screen = SignInScreens.follow(host);
        assertFalse(screen.findViewById(R.id.bindBut).isEnabled());

        form(screen, R.id.phoneEt, "13900000031");
        sendCode(screen).performClick();
        assertTrue(await(() -> SignInServer.lastSmsCode("13900000031") != null));
        String code = SignInServer.lastSmsCode("13900000031");
        // The wrong code is derived from the issued one so it can never match: 000000, or 111111
        // when the issued code is 000000.
        form(screen, R.id.smsCodeEt, "000000".equals(code) ? "111111" : "000000");
        click(screen, R.id.bindBut);
        assertTrue(texts(screen), awaitText(screen, "验证码错误"));

        pause();
        // Retrying with the issued code binds the phone and closes the screen.
        form(screen, R.id.smsCodeEt, code);
        click(screen, R.id.bindBut);
        assertTrue(texts(screen), await(screen::isFinishing));

        // Bound now: the bind entry opens the screen for an account that has a phone.
        EPassportAccountManager.bindPhone(host);
        assertTrue(await(() -> shadowOf(host).peekNextStartedActivity() != null));
        // getNextStartedActivity takes the intent off the host's list, unlike the peek used for
        // waiting. The phone is masked to its first three and last four digits.
        Intent again = shadowOf(host).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("current_account_already_binded", false));
        assertEquals("139****0031", again.getStringExtra("phone_num"));
    }

    @Test
    public void bindingAPhoneOfAnotherAccountAsksFirst() throws Exception {
        // Another account already owns the phone that this test then tries to bind.
        SignInServer.openAccount("mgr-owner-2", "OwnerPass123", "13900000032");
        signIn("mgr-bind-2", "BindPass123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EPassportAccountManager.bindPhone(host);
        assertTrue(await(() -> shadowOf(host).peekNextStartedActivity() != null));
        android.support.v4.app.FragmentActivity screen = SignInScreens.follow(host);
        form(screen, R.id.phoneEt, "13900000032");
        sendCode(screen).performClick();
        assertTrue(await(() -> SignInServer.lastSmsCode("13900000032") != null));
        form(screen, R.id.smsCodeEt, SignInServer.lastSmsCode("13900000032"));
        click(screen, R.id.bindBut);
        // Instead of finishing, the bind first shows a confirmation dialog fragment tagged dialog.
        assertTrue(texts(screen), await(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog") != null));
        android.support.v4.app.DialogFragment ask = (android.support.v4.app.DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("dialog");
        // The fragment's dialog exists only once it is shown, so the wait covers both the dialog
        // and its 绑定当前帐号 (bind to the current account) button.
        assertTrue(await(() -> ask.getDialog() != null && withText(ask.getDialog().getWindow().getDecorView(), "绑定当前帐号") != null));
        withText(ask.getDialog().getWindow().getDecorView(), "绑定当前帐号").performClick();
        assertTrue(texts(screen), await(screen::isFinishing));
    }

    @Test
    public void deviceLogAndDeviceList() throws Exception {
        signIn("mgr-device-1", "DevicePass123");
        EPassportAccountManager.startEPassportDeviceLogAcitvity(RuntimeEnvironment.getApplication(), NEW_TASK, "");
        Activity log = followFromApp();
        // The device log lists the sign-in just made by its method, 账号密码登录 (account and password
        // login), dated 今天 (today).
        assertTrue(texts(log), awaitText(log, "账号密码登录"));
        assertTrue(texts(log), texts(log).contains("今天"));

        EPassportAccountManager.startEPassportDeviceManageAcitvity(RuntimeEnvironment.getApplication(), NEW_TASK, "");
        Activity devices = followFromApp();
        // The device list shows this device by Build.MODEL, as the only one: 当前登录设备（1） counts one
        // current device.
        assertTrue(texts(devices), awaitText(devices, android.os.Build.MODEL));
        assertTrue(texts(devices), texts(devices).contains("当前登录设备（1）") && texts(devices).contains("当前设备"));
    }
}
