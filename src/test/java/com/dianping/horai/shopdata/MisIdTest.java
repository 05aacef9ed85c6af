/*
 * Checks the MIS number dialog under 关于我们 twice: on a fresh shop, and after a number is saved and
 * the app restarted. misDialog reaches the dialog through the settings rows each time, so the
 * second call shows what the restarted app reloaded. Between the two, the saved number is checked
 * on the server's shop config.
 */
package com.dianping.horai.shopdata;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.dianping.horai.R;
import com.dianping.horai.SettingsScreens;
import com.dianping.horai.StartApp;
import com.dianping.horai.UserScreens;
import com.dianping.horai.fragment.AboutFragment;
import com.dianping.horai.localconnect.UserTaps;
import com.dianping.horai.view.MisDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 关于我们: three taps on the logo open the MIS number dialog, empty for a new shop; a bound number shows there after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MisIdTest {

    /** Opens 设置 → 关于我们 and taps the logo three times; the MIS dialog's input. */
    private static EditText misDialog() throws Exception {
        // The settings activity opened by tapping 关于我们 in the 设备与帮助 group.
        FragmentActivity settings = UserScreens.tapSettingsRow("设备与帮助", "关于我们");
        // The About fragment may attach after the activity starts, so this waits for it before
        // reading its logo.
        SettingsScreens.await(() -> UserScreens.find(settings.getSupportFragmentManager(), AboutFragment.class) != null);
        View logo = UserScreens.find(settings.getSupportFragmentManager(), AboutFragment.class).getView().findViewById(R.id.logo);
        // The three clicks come back to back, with no idling between them.
        for (int i = 0; i < 3; i++) {
            logo.performClick();
        }
        // Lets the work the clicks posted run, so the dialog is showing before it is read.
        UserTaps.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The failure message is the dialog's string, so a wrong or missing dialog shows which one
        // was there.
        assertTrue(String.valueOf(dialog), dialog instanceof MisDialog && dialog.isShowing());
        return dialog.findViewById(R.id.codeInput);
    }

    @Test
    public void aNewShopHasNoMisNumberAndABoundOneIsKept() throws Exception {
        String account = "mis-shop";
        StartApp.walk(account);
        EditText input = misDialog();
        assertEquals("", input.getText().toString());

        input.setText("mis0042");
        // The dialog is fetched again for its verify button. It is the one misDialog opened, since
        // no other dialog showed in between.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.verifyBtn).performClick();
        // The dialog closing marks the end of the save.
        SettingsScreens.await(() -> !dialog.isShowing());
        assertEquals("mis0042", SettingsScreens.server().oQWShopConfigDetail.misId);

        SettingsScreens.restart(account);
        // After the restart the input starts filled with the bound number, not empty.
        assertEquals("mis0042", misDialog().getText().toString());
    }
}
