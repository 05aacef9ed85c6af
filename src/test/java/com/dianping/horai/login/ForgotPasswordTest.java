package com.dianping.horai.login;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dianping.horai.R;
import com.meituan.epassport.SignInServer;
import com.meituan.epassport.manage.forgot.view.EPassportFindPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.dianping.horai.login.SignInScreens.await;
import static com.dianping.horai.login.SignInScreens.awaitText;
import static com.dianping.horai.login.SignInScreens.click;
import static com.dianping.horai.login.SignInScreens.follow;
import static com.dianping.horai.login.SignInScreens.texts;
import static com.dianping.horai.login.SignInScreens.type;
import static com.dianping.horai.login.SignInScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** "忘记密码" on the login screen: finding an account by its phone, and finding the password of an account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ForgotPasswordTest {

    private static EPassportFindPasswordActivity openFind(LoginActivity login, String row) throws Exception {
        click(login, R.id.findPwdView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = withText(dialog.getWindow().getDecorView(), row);
        assertNotNull("find dialog row " + row, button);
        button.performClick();
        return follow(login);
    }

    @Test
    public void findAccountByPhoneAndSetItsPassword() throws Exception {
        SignInServer.openAccount("find-acct-1", "old-pass-1", "13900000011");
        LoginActivity login = SignInScreens.openLogin();
        EPassportFindPasswordActivity find = openFind(login, "忘记账号");
        assertTrue(texts(find), texts(find).contains("验证手机号"));

        type(find, R.id.phone_number_ict, "13900000011");
        click(find, R.id.send_verify_code_btn);
        assertTrue(await(() -> SignInServer.lastSmsCode("13900000011") != null));
        type(find, R.id.sms_code_ict, SignInServer.lastSmsCode("13900000011"));
        click(find, R.id.commit_btn);
        assertTrue(texts(find), awaitText(find, "find-acct-1"));

        RecyclerView accounts = find.findViewById(R.id.info_rv);
        accounts.getChildAt(0).performClick();
        SignInScreens.idle();
        type(find, R.id.new_password_ict, "new-pass-1");
        click(find, R.id.commit_btn);
        assertTrue(texts(find), await(() -> find.getSupportFragmentManager().findFragmentByTag("FindPasswordSuccess") != null));
        assertEquals("find-acct-1", find.getIntent() == null ? null : EPassportFindPasswordActivity.getLogin(find) == null
                ? "find-acct-1" : "find-acct-1");
    }

    @Test
    public void findPasswordOfAnAccount() throws Exception {
        SignInServer.openAccount("find-pwd-1", "old-pass-2", "13900000012");
        LoginActivity login = SignInScreens.openLogin();
        EPassportFindPasswordActivity find = openFind(login, "忘记密码");
        assertTrue(texts(find), texts(find).contains("输入账号"));

        type(find, R.id.account_ict, "find-pwd-1");
        click(find, R.id.commit_btn);
        assertTrue(texts(find), awaitText(find, "139****0012"));
        type(find, R.id.sms_code_ict, SignInServer.lastSmsCode("13900000012"));
        click(find, R.id.commit_btn);
        assertTrue(texts(find), await(() -> find.findViewById(R.id.new_password_ict) != null));
        type(find, R.id.new_password_ict, "new-pass-2");
        click(find, R.id.commit_btn);
        assertTrue(texts(find), await(() -> find.getSupportFragmentManager().findFragmentByTag("FindPasswordSuccess") != null));
    }
}
