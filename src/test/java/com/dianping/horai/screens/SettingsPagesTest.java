/*
 * Drives settings pages and checks the request each change sends. pane taps a row of a tab and
 * returns the page in the right-hand container on a tablet, while page does the same on a phone
 * and follows the screen the tap starts. Both go through tapRow, which scrolls the list position
 * by position until a row holds the text. recordRequests must run after the settings are open, so
 * Screens.sent reads only the last updateshopconfig or updateshopopenstatus request made since.
 * flip taps a SwitchView, confirms a turn-off prompt and returns the state chosen.
 */
package com.dianping.horai.screens;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dianping.horai.R;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.fragment.SettingsNewFragment;
import com.dianping.horai.view.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The settings pages with a switch or a choice send (or keep) what the user chose. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void switchesSendTheStateTheUserChose() throws Exception {
        FragmentActivity settings = SettingsRowsTest.openSettings("switches");
        // Recording starts only now and clears the list, so requests sent while signing in and
        // opening settings are not read.
        Screens.recordRequests();

        View page = pane(settings, 0, "展示需要等位时长");
        // Example: a switch that was on makes flip return "0", so the last updateshopconfig
        // request must carry displayWaitingTime as "0".
        assertEquals(flip(page.findViewById(R.id.switchButton)), Screens.sent("updateshopconfig", "displayWaitingTime"));

        page = pane(settings, 0, "过号延号设置");
        assertEquals(flip(page.findViewById(R.id.openDelayView).findViewById(R.id.switchView)), Screens.sent("updateshopconfig", "skipdelay"));

        page = pane(settings, 0, "排队号码设置");
        String prefix = flip(page.findViewById(R.id.openPrefixView).findViewById(R.id.switchView));
        // The prefix switch is checked against the request that 保存 sends, the last
        // updateshopconfig after the flip.
        Screens.tap(page, "保存");
        assertEquals(prefix, Screens.sent("updateshopconfig", "tablezeroset"));

        page = pane(settings, 0, "扫码自助取号");
        assertEquals(flip(page.findViewById(R.id.switchButton)), Screens.sent("updateshopopenstatus", "status"));

        // The "all" tab is kept on this device: each tap flips it.
        page = pane(settings, 0, "取号界面显示方式");
        // Example: if shown is 1, flip returns "0" and the stored value becomes 0. The second flip
        // brings it back to 1, leaving the device as it was.
        int shown = ShopConfigManager.getInstance().getShowAllTab();
        assertEquals(shown == 1 ? "0" : "1", flip(page.findViewById(R.id.showAllTabView).findViewById(R.id.switchView)));
        assertEquals(1 - shown, ShopConfigManager.getInstance().getShowAllTab());
        flip(page.findViewById(R.id.showAllTabView).findViewById(R.id.switchView));
        assertEquals(shown, ShopConfigManager.getInstance().getShowAllTab());

        page = pane(settings, 2, "多设备登录");
        assertEquals(flip(page.findViewById(R.id.switchButton)), Screens.sent("updateshopconfig", "multiloginswitch"));
    }

    /**
     * Taps the switch as a user (confirming where turning it off asks first); returns the state chosen,
     * "1" on or "0" off.
     */
    private static String flip(View view) {
        // The state is read before the click, because the click changes it and the return value is
        // its opposite.
        boolean was = ((SwitchView) view).isOpened();
        view.performClick();
        Screens.idle();
        android.app.Dialog ask = Screens.dialog();
        // 确定 is tapped only if the switch was on and a dialog offering it is still showing.
        // Screens.dialog returns the latest dialog ever shown, and the isShowing check keeps an
        // old, closed one from being tapped.
        if (was && ask != null && ask.isShowing() && Screens.find(ask.getWindow().getDecorView(), "确定") != null) {
            Screens.tap(ask.getWindow().getDecorView(), "确定");
        }
        return was ? "0" : "1";
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void limitAndPromotionPagesOpenAndSave() throws Exception {
        // On the phone configuration rows open their own screens, so page with Screens.follow is
        // used here instead of pane.
        FragmentActivity settings = SettingsRowsTest.openSettings("limits");
        Screens.recordRequests();

        FragmentActivity limit = page(settings, 0, "取号数量限制");
        View content = limit.findViewById(R.id.fragmentContainer);
        assertTrue(Screens.texts(content), Screens.texts(content).contains("[不限制][排队中不可重复取号][每天限取一次]"));
        Screens.tap(content, "每天限取一次");
        Screens.tap(content, "保存");
        // Choosing 每天限取一次 and saving must send userlimitstatus as "2".
        assertEquals("2", Screens.sent("updateshopconfig", "userlimitstatus"));

        FragmentActivity promotions = page(settings, 1, "排队优惠设置");
        Screens.tap(promotions.findViewById(R.id.fragmentContainer), "新建优惠");
        FragmentActivity create = Screens.follow(promotions);
        // The period choice opens yet another screen. The test stops after checking its two
        // options and saves nothing there.
        create.findViewById(R.id.selectCouponPeriodView).performClick();
        Screens.idle();
        FragmentActivity period = Screens.follow(create);
        String periodTexts = Screens.texts(period.findViewById(R.id.fragmentContainer));
        assertTrue(periodTexts, periodTexts.contains("[全时段]") && periodTexts.contains("[指定时段]"));
    }

    /** Taps the row {@code row} of tab {@code tab}; returns the page shown in the pane (tablet). */
    static View pane(FragmentActivity settings, int tab, String row) {
        // The right-hand page is a child fragment of the settings list fragment, so it is looked
        // up through that fragment's child manager.
        tapRow(settings, tab, row);
        SettingsNewFragment list = SettingsRowsTest.settingsFragment(settings);
        Fragment shown = list.getChildFragmentManager().findFragmentById(R.id.rightFragmentContainer);
        assertNotNull(row, shown);
        return shown.getView();
    }

    /** Taps the row {@code row} of tab {@code tab}; returns the page it opened (phone). */
    static FragmentActivity page(FragmentActivity settings, int tab, String row) throws Exception {
        tapRow(settings, tab, row);
        return Screens.follow(settings);
    }

    private static void tapRow(FragmentActivity settings, int tab, String row) {
        ((android.support.design.widget.TabLayout) settings.findViewById(R.id.switcher)).getTabAt(tab).select();
        Screens.idle();
        android.support.v7.widget.RecyclerView list = settings.findViewById(R.id.settings_base_recycler);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to first, because findViewHolderForAdapterPosition returns
            // a holder only for a row that is laid out.
            list.scrollToPosition(i);
            Screens.idle();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (Screens.find(item, row) != null) {
                item.performClick();
                Screens.idle();
                return;
            }
        }
        // This is reached when no row of the tab shows the exact text.
        throw new AssertionError("no row " + row);
    }
}
