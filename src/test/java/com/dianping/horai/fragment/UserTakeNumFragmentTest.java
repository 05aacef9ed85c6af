/*
 * Drives the kiosk activity and the kiosk-lock settings page under Robolectric and checks the
 * password outcome through views and UserTakeNumUtil. Two helpers serve both tests: shows searches
 * a view tree for text, and typePassword fills the four one-digit boxes and then runs the main
 * looper so the input handlers act. Each test first clears the static SharedPreferences cached by
 * PreferencesUtils, so settings are read through the current test's application. The first test
 * checks the tip dialog, then a wrong and a right password on back. The second turns the lock on
 * with 1234, then opens and cancels the password change.
 */
package com.dianping.horai.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.horai.SettingsScreens;
import com.dianping.horai.StartApp;
import com.dianping.horai.activity.UserTakeNumActivity;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.horai.base.utils.UserTakeNumUtil;
import com.dianping.horai.common.R;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The self-service kiosk tells about the default password "0000" once and is left only with the stored password. */
@RunWith(RobolectricTestRunner.class)
public class UserTakeNumFragmentTest {

    /**
     * Depth-first search that returns true at the first TextView whose text contains the given
     * text; a view that is neither a TextView nor a ViewGroup yields false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs at least four characters in digits, since each box takes substring(i, i + 1); for
     * "1234" the boxes get "1", "2", "3", "4". Any characters past the fourth are ignored.
     */
    private static void typePassword(Activity kiosk, String digits) {
        int[] boxes = {R.id.pass_input1, R.id.pass_input2, R.id.pass_input3, R.id.pass_input4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) kiosk.findViewById(boxes[i])).setText(digits.substring(i, i + 1));
        }
        // Runs the tasks the text changes posted, so the password check has happened before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theKioskIsLeftOnlyWithTheStoredPassword() throws Exception {
        // PreferencesUtils keeps the first SharedPreferences it opened in a static field; drop the one of an earlier test's application.
        Field cached = PreferencesUtils.class.getDeclaredField("sharedPreferences");
        // The field is static, so the reflective set below takes a null receiver.
        cached.setAccessible(true);
        cached.set(null, null);
        // As the queue screen does before opening the kiosk: load the stored settings (defaults: lock on, "0000").
        UserTakeNumUtil.getInstance().init();
        // setup() takes the activity through create, start and resume; the idle that follows lets
        // a posted tip dialog appear.
        Activity kiosk = Robolectric.buildActivity(UserTakeNumActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertTrue(shows(tip.getWindow().getDecorView(), "初始密码为“0000”"));
        // Closes the tip so that the following clicks reach the activity.
        tip.dismiss();

        // Back opens the password prompt instead of leaving, because the lock is on.
        kiosk.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.center_dialog).getVisibility());
        typePassword(kiosk, "1234");
        assertEquals("密码不正确", ((TextView) kiosk.findViewById(R.id.pass_error)).getText().toString());
        // With a wrong password the activity stays open.
        assertFalse(kiosk.isFinishing());

        typePassword(kiosk, "0000");
        // The default stored password finishes the activity.
        assertTrue(kiosk.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void aLaterPasswordChangeLeftUndoneKeepsTheLockOn() throws Exception {
        Field cached = PreferencesUtils.class.getDeclaredField("sharedPreferences");
        cached.setAccessible(true);
        cached.set(null, null);
        StartApp.walk("kiosk-lock");
        // Starts with the lock off, so the switch click below turns it on.
        UserTakeNumUtil.getInstance().updateOpen(false);
        UserTakePassFragment page = SettingsScreens.open(UserTakePassFragment.class);
        Activity screen = page.getActivity();
        // Turning the lock on asks for its password.
        page.getView().findViewById(R.id.switchButton).performClick();
        // Runs main-looper tasks due within the next 300 ms, so a delayed password prompt is
        // showing before digits are typed.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        typePassword(screen, "1234");
        screen.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(UserTakeNumUtil.getInstance().getIsOpen());
        assertEquals("1234", UserTakeNumUtil.getInstance().getPass());

        // Later the user opens the password change and closes it again.
        page.getView().findViewById(R.id.change_pass).performClick();
        // Cancels the change without typing, so the stored lock state and password must stay as
        // they were.
        screen.findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(UserTakeNumUtil.getInstance().getIsOpen());
        assertEquals("1234", UserTakeNumUtil.getInstance().getPass());
    }
}
