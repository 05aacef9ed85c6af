/*
 * A guest takes a number on a second display. The test adds a presentation display and walks the
 * account once. It saves two sittings, each with its table type and a period template, then walks
 * again and waits until both periods are listed. From the queue screen's menu it starts
 * self-service on the second screen and finds the presentation dialog. It taps the evening sitting
 * and a party of 2, then checks the one queued number and its printed ticket.
 */
package com.dianping.horai.view;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.dianping.dataservice.mapi.impl.QueueServerStore;
import com.dianping.dataservice.mapi.impl.ShopSettingsAnswers;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.UserScreens;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.localconnect.UserTaps;
import com.dianping.horai.localservice.QueueDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import static com.dianping.horai.SettingsScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Self-service on the customer's display: a guest picks the sitting and the party size, and gets a ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class UserSelfTakeNumViewTest {

    @Test
    public void aGuestTakesANumberOnTheSecondDisplay() throws Exception {
        // The customer's display, as DisplayUtils.getPresentationDisplays looks for it.
        int second = ShadowDisplayManager.addDisplay("w1280dp-h800dp");
        // The presentation flag lets the added display be used as the customer's screen.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).getDisplay(second))
                .setFlags(Display.FLAG_SECURE | Display.FLAG_SUPPORTS_PROTECTED_BUFFERS | Display.FLAG_PRESENTATION);
        String account = "self-take-second";
        // The first walk sets up the account, so its server id exists before templates are added.
        StartApp.walk(account);
        // The shop's two sittings, each with its table type (as the table type page saves them).
        String[] sittings = {"午市", "晚市"};
        for (int i = 0; i < sittings.length; i++) {
            // Sitting 0 gets table name 午市桌 and flag W; sitting 1 gets 晚市桌 and flag N.
            TableTypeInfo type = new TableTypeInfo(1, 12, sittings[i] + "桌", i == 0 ? "W" : "N", 20 + i, 1);
            // The period template belongs to this account's shop on the test server, and its id
            // ties the table type to that sitting.
            type.periodId = ShopSettingsAnswers.addPeriodTemplate(QueueServerStore.idOf(account), sittings[i], "00:00", "23:59");
            TableDataService.getInstance().updateCustomTable(type, null);
        }
        // The second walk returns the queue screen that is used below.
        Activity queue = StartApp.walk(account);
        // Both sittings must be listed before self-service opens, or the sitting choice would be
        // missing.
        await(() -> TableDataService.getInstance().getPeriodList().size() == 2);
        // A printer is connected so the ticket can be read back after the number is taken.
        UserScreens.connectBuiltInPrinter();

        queue.findViewById(R.id.menuView).performClick();
        UserTaps.tapInPopup("顾客自助取号");
        // Chooses the second screen as the place for self-service.
        ShadowDialog.getLatestDialog().findViewById(R.id.secondScreenTv).performClick();
        UserScreens.idle();
        Dialog screen = null;
        // Keeps the last presentation dialog that is showing; none is an assertion failure.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            screen = shown instanceof UserSelfTakeNumberPresentation && shown.isShowing() ? shown : screen;
        }
        assertNotNull("self-service is not on the second display", screen);
        // Lists are laid out at the display's 1280 by 800 size before each tap, and again after
        // the sitting tap, since that tap changes what is shown.
        UserTaps.layOutLists(screen.getWindow().getDecorView(), 1280, 800);
        UserTaps.tap(screen.getWindow().getDecorView(), "晚市 (00:00 - 23:59)");
        UserTaps.layOutLists(screen.getWindow().getDecorView(), 1280, 800);
        // The tap on 2 chooses the party size and takes the number.
        UserTaps.tap(screen.getWindow().getDecorView(), "2");

        // Exactly one number is waiting once the ticket is taken.
        await(() -> QueueDataService.getInstance().getAllAvailableList().size() == 1);
        // The flag N comes from the evening table type, the one the tapped sitting belongs to.
        assertEquals("N", QueueDataService.getInstance().getAllAvailableList().get(0).flag);
        assertEquals(2, QueueDataService.getInstance().getAllAvailableList().get(0).peopleCount);
        // N01 is the first number of flag N; printed reads back the ticket text that contains it.
        String ticket = UserScreens.printed("晚市桌 N01");
        assertTrue(ticket, ticket.contains("晚市桌 N01"));
    }
}
