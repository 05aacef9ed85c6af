/*
 * Builds the SDK's find-account activity directly from a view model set for a rebind of account 1
 * by legal-person mobile, and moves it to the new-phone step. It then asks for a code and destroys
 * the activity before the answer arrives, checking that the answer leaves the send button
 * untouched.
 */
package com.dianping.horai.login;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dianping.horai.R;
import com.meituan.epassport.SignInServer;
import com.meituan.epassport.manage.customer.WorkType;
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customerv2.CustomerFindManagerActivity;
import com.meituan.epassport.manage.customerv2.bindphone.FindAccountBindPhoneFragment;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.dianping.horai.login.SignInScreens.await;
import static com.dianping.horai.login.SignInScreens.idle;
import static com.dianping.horai.login.SignInScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The sign-in SDK's find-account steps (CustomerFindManagerActivity), as the rebind of a phone opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class FindAccountScreensTest {

    @Test
    public void aCodeSentAfterTheUserLeftReachesNoScreen() throws Exception {
        SignInScreens.startApp();
        FindAccountViewModel model = new FindAccountViewModel();
        model.setWorkType(WorkType.REBIND);
        model.setAccountId("1");
        model.setFindCategory("LEGAL_PERSON_MOBILE");
        ActivityController<CustomerFindManagerActivity> controller = Robolectric.buildActivity(CustomerFindManagerActivity.class,
                CustomerFindManagerActivity.buildIntent(RuntimeEnvironment.getApplication(), model)).setup();
        CustomerFindManagerActivity screen = controller.get();
        // The identity step passed (the stand-in server keeps no merchant records to verify against): the new-phone step.
        screen.onNext();
        idle();
        View step = null;
        // The view of the last bind-phone fragment in the manager is used.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FindAccountBindPhoneFragment) {
                step = fragment.getView();
            }
        }
        assertNotNull(step);
        ((CustomerFormEditText) step.findViewById(R.id.person_phone_edit)).setText("13900000051");
        // idle runs work queued by the text change before the button's state is read.
        idle();
        View send = withText(step, "获取验证码");
        assertTrue(send.isEnabled());

        // The user asks for a code and leaves before the server answers.
        send.performClick();
        // The activity is finished and destroyed through its controller while the code request is
        // still outstanding.
        screen.finish();
        controller.destroy();
        // The server still issues the code, which shows that the request went out.
        assertTrue(await(() -> SignInServer.lastSmsCode("13900000051") != null));
        // The answer starts no countdown on the button of the screen that is gone.
        assertFalse(await(() -> !send.isEnabled()));
        assertEquals("获取验证码", ((TextView) send).getText().toString());
    }
}
