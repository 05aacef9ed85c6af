package com.dianping.horai.screens;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dianping.horai.R;
import com.dianping.horai.base.manager.PromotionManager;
import com.dianping.horai.base.manager.authority.AuthorityLeaveManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.mapimodel.OQWQueueShopAuthority;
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
        Screens.recordRequests();

        View page = pane(settings, 0, "展示需要等位时长");
        page.findViewById(R.id.switchButton).performClick();
        Screens.idle();
        assertEquals("1", Screens.sent("updateshopconfig", "displayWaitingTime"));

        page = pane(settings, 0, "过号延号设置");
        page.findViewById(R.id.openDelayView).findViewById(R.id.switchView).performClick();
        Screens.idle();
        assertEquals("1", Screens.sent("updateshopconfig", "skipdelay"));

        page = pane(settings, 0, "排队号码设置");
        page.findViewById(R.id.openPrefixView).findViewById(R.id.switchView).performClick();
        Screens.tap(page, "保存");
        assertEquals("1", Screens.sent("updateshopconfig", "tablezeroset"));

        // The shop is open for queueing, so scan-QR taking starts on: the tap asks to close it.
        page = pane(settings, 0, "扫码自助取号");
        assertTrue(((SwitchView) page.findViewById(R.id.switchButton)).isOpened());
        page.findViewById(R.id.switchButton).performClick();
        Screens.idle();
        assertEquals("0", Screens.sent("updateshopopenstatus", "status"));

        // The "all" tab shows by default: the first tap hides it, the second shows it again.
        page = pane(settings, 0, "取号界面显示方式");
        assertEquals(1, ShopConfigManager.getInstance().getShowAllTab());
        page.findViewById(R.id.showAllTabView).findViewById(R.id.switchView).performClick();
        assertEquals(0, ShopConfigManager.getInstance().getShowAllTab());
        page.findViewById(R.id.showAllTabView).findViewById(R.id.switchView).performClick();
        assertEquals(1, ShopConfigManager.getInstance().getShowAllTab());

        page = pane(settings, 2, "多设备登录");
        page.findViewById(R.id.switchButton).performClick();
        Screens.idle();
        assertEquals("1", Screens.sent("updateshopconfig", "multiloginswitch"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void limitAndPromotionPagesOpenAndSave() throws Exception {
        FragmentActivity settings = SettingsRowsTest.openSettings("limits");
        ownerRights();
        Screens.recordRequests();

        FragmentActivity limit = page(settings, 0, "取号数量限制");
        View content = limit.findViewById(R.id.fragmentContainer);
        assertTrue(Screens.texts(content), Screens.texts(content).contains("[不限制][排队中不可重复取号][每天限取一次]"));
        Screens.tap(content, "每天限取一次");
        Screens.tap(content, "保存");
        assertEquals("2", Screens.sent("updateshopconfig", "userlimitstatus"));

        FragmentActivity promotions = page(settings, 1, "排队优惠设置");
        Screens.tap(promotions.findViewById(R.id.fragmentContainer), "新建优惠");
        FragmentActivity create = Screens.follow(promotions);
        create.findViewById(R.id.selectCouponPeriodView).performClick();
        Screens.idle();
        FragmentActivity period = Screens.follow(create);
        String periodTexts = Screens.texts(period.findViewById(R.id.fragmentContainer));
        assertTrue(periodTexts, periodTexts.contains("[全时段]") && periodTexts.contains("[指定时段]"));
    }

    /**
     * What the server sends for a shop owner: operate rights on the owner's pages and a promotion
     * limit (the queue-server part, issue 18, answers them; the stand-in has none yet).
     */
    private static void ownerRights() {
        OQWQueueShopAuthority limit = new OQWQueueShopAuthority();
        limit.authorityCode = "user_queue_limit";
        limit.authorityLeave = 2;
        OQWQueueShopAuthority promotion = new OQWQueueShopAuthority();
        promotion.authorityCode = "promotion";
        promotion.authorityLeave = 2;
        AuthorityLeaveManager.getInstance().setAuthorityList(new OQWQueueShopAuthority[]{limit, promotion});
        PromotionManager.getInstance().setPromotionCountLimit(10);
    }

    /** Taps the row {@code row} of tab {@code tab}; returns the page shown in the pane (tablet). */
    static View pane(FragmentActivity settings, int tab, String row) {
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
            list.scrollToPosition(i);
            Screens.idle();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (Screens.find(item, row) != null) {
                item.performClick();
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }
}
