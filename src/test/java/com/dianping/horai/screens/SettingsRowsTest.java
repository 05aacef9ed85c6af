/*
 * Walks every row of the settings screen's three tabs on a tablet and on a phone configuration and
 * checks that each row opens the fragment PAGES names for it. walkRows selects each tab, scrolls
 * to and clicks each row that has a settings_name view or is of TYPE_PHONE. Rows found in PAGES go
 * to a PageCheck: the tablet check reads the right-hand pane, and the phone check follows the
 * started screen and finishes it. For the other rows, walkRows records the first dialog the click
 * showed. openSettings and settingsFragment are shared with the other tests in this package.
 */
package com.dianping.horai.screens;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.horai.R;
import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.initapplication.iTTsInfo;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.common.settings.SettingsAdapter;
import com.dianping.horai.fragment.SettingsNewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 设置 from the queue screen's menu: each row of the three tabs opens its page, in the pane beside
 * the list on a tablet and as a page of its own on a phone; the rows without a page open their dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {

    /** Row name to the page it opens, tab by tab. */
    private static final List<Map<String, String>> PAGES = new ArrayList<>();

    static {
        // LinkedHashMap keeps insertion order, and walkRows compares the rows it opened with this
        // key order. The order here must therefore match the on-screen order.
        Map<String, String> queue = new LinkedHashMap<>();
        queue.put("排队桌型管理", "TableTypeListFragment");
        queue.put("取号界面显示方式", "CallNumModeFragment");
        queue.put("取号备注", "RemarkListFragment");
        queue.put("排号自动归零", "MakeZeroFragment");
        queue.put("顾客自助取号界面密码保护", "UserTakePassFragment");
        queue.put("过号延号设置", "SkipDelaySettingFragment");
        queue.put("排队号码设置", "TableNumSettingFragment");
        queue.put("美团/大众点评APP取号", "DPEntranceFragment");
        queue.put("扫码自助取号", "WxappSwitchFragment");
        queue.put("取号数量限制", "TakeNumLimitFragment");
        queue.put("叫号模式", "CallModeFragment");
        queue.put("叫号语音", "CustomAudioFragment");
        queue.put("是否提示未按顺序操作", "NeedShowInqueueDialogFragment");
        queue.put("展示需要等位时长", "WaitTimeFragment");
        // The position of each map in PAGES must equal the index of the tab walkRows selects for
        // it.
        PAGES.add(queue);
        Map<String, String> promotion = new LinkedHashMap<>();
        promotion.put("排队优惠设置", "PromotionListFragment");
        promotion.put("小票上打印二维码", "QrcodeSwitchFragment");
        promotion.put("小票/APP排队提示语", "CustomPromptFragment");
        promotion.put("前厅宣传广播", "BroadcastListFragment");
        PAGES.add(promotion);
        Map<String, String> devices = new LinkedHashMap<>();
        devices.put("横竖屏", "PageModeFragment");
        devices.put("打印机设置", "NewPrinterConnectFragment");
        devices.put("音箱连接", "BluetoothAudioFragment");
        devices.put("电视连接与播放设置", "TVSettingFragment");
        devices.put("多设备登录", "MultiLoginSettingFragment");
        devices.put("常见问题与帮助", "UserHelpFragment");
        devices.put("问题自检", "CheckSystemFragment");
        devices.put("关于我们", "AboutFragment");
        PAGES.add(devices);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletRowsOpenTheirPagesInThePane() throws Exception {
        FragmentActivity settings = openSettings("rows-tablet");
        // The title check confirms that following the menu tap landed on the settings screen
        // before the rows are walked.
        assertEquals("设置", ((TextView) settings.findViewById(R.id.common_actionbar)
                .findViewById(R.id.titleTextView)).getText().toString());
        SettingsNewFragment list = settingsFragment(settings);
        walkRows(settings, (row, page) -> {
            // The page must be a visible fragment with a measured height, not just a fragment that
            // was added.
            Fragment shown = list.getChildFragmentManager().findFragmentById(R.id.rightFragmentContainer);
            assertNotNull(row + " shows no page", shown);
            assertEquals(row, page, shown.getClass().getSimpleName());
            assertTrue(row + ": page not on screen", shown.isVisible() && shown.getView().getHeight() > 0);
        });
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void phoneRowsOpenTheirPages() throws Exception {
        FragmentActivity settings = openSettings("rows-phone");
        walkRows(settings, (row, page) -> {
            // Each row with a page starts its own screen here, and following it builds that
            // activity from the row's intent.
            FragmentActivity sub = Screens.follow(settings);
            Fragment shown = sub.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            assertNotNull(row + " shows no page", shown);
            assertEquals(row, page, shown.getClass().getSimpleName());
            assertTrue(row + ": page not on screen", shown.isVisible() && shown.getView().getHeight() > 0);
            sub.finish();
        });
    }

    /**
     * A separate interface lets the checks throw the checked exceptions that Screens.follow
     * declares.
     */
    interface PageCheck {
        void check(String row, String page) throws Exception;
    }

    /** 前厅宣传广播 starts the speech engine: this test registers its own credentials (its licence) before the start. */
    @Before
    public void speechCredentials() {
        HoraiInitApp.getInstance().addTTsInfo(new iTTsInfo() {
            public String getAppKey() {
                return "rows-test-key";
            }

            public String getSecretKey() {
                return "rows-test-secret";
            }
        });
    }

    /**
     * Returns the settings activity. queueScreen resets state and walks to the queue screen, the
     * menu's 设置 item starts settings, and follow builds it.
     */
    static FragmentActivity openSettings(String account) throws Exception {
        FragmentActivity queue = Screens.queueScreen(account);
        Screens.menu(queue, "设置");
        return Screens.follow(queue);
    }

    static SettingsNewFragment settingsFragment(FragmentActivity settings) {
        // The list fragment is looked up by the tag equal to its class name. The cast fails if any
        // other fragment holds that tag.
        return (SettingsNewFragment) settings.getSupportFragmentManager().findFragmentByTag(SettingsNewFragment.class.getName());
    }

    /** Taps every row of every tab; rows with a page go to {@code check}, the others open their dialog. */
    private static void walkRows(FragmentActivity settings, PageCheck check) throws Exception {
        TabLayout tabs = settings.findViewById(R.id.switcher);
        RecyclerView list = settings.findViewById(R.id.settings_base_recycler);
        // Exactly three tabs are expected, one for each map in PAGES.
        assertEquals(3, tabs.getTabCount());
        // A zero height would mean the list was never laid out, and
        // findViewHolderForAdapterPosition would then find no rows.
        assertTrue("the settings list has no height", list.getHeight() > 0);
        List<String> dialogs = new ArrayList<>();
        for (int tab = 0; tab < 3; tab++) {
            tabs.getTabAt(tab).select();
            Screens.idle();
            List<String> opened = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                Screens.idle();
                View row = list.findViewHolderForAdapterPosition(i).itemView;
                TextView name = row.findViewById(R.id.settings_name);
                // A row without settings_name is skipped unless it is of TYPE_PHONE. Such a row's
                // label is then its joined texts, for example "[联系客服]".
                if (name == null && list.getAdapter().getItemViewType(i) != SettingsAdapter.TYPE_PHONE) {
                    continue; // a section header or a line
                }
                String label = name == null ? Screens.texts(row) : name.getText().toString();
                // A label missing from this tab's map gives null, which sends the row down the
                // dialog branch below.
                String page = PAGES.get(tab).get(label);
                // The count is taken before the click, so dialogSince can pick out only the
                // dialogs this tap showed.
                int shownBefore = ShadowDialog.getShownDialogs().size();
                row.performClick();
                Screens.idle();
                if (page != null) {
                    check.check(label, page);
                    opened.add(label);
                } else {
                    dialogs.add(label + " -> " + dialogSince(shownBefore));
                }
            }
            // Example: on tab 0 the fourteen queue rows must open in exactly the order PAGES lists
            // them. A missing or reordered page row fails here, with the message naming the tab as
            // 1 to 3.
            assertEquals("tab " + (tab + 1), new ArrayList<>(PAGES.get(tab).keySet()), opened);
        }
        // 软件更新 checks (its answer comes from the update service), the shop's row syncs before it asks
        // to log out, 联系客服 tells the service hours.
        String shop = ShopConfigManager.getInstance().getShopName();
        // The dialog rows of all tabs are joined in walk order, so these three must appear in this
        // sequence and no other row may take the dialog branch.
        assertEquals("[软件更新 -> [检查中...], " + shop + " -> [同步数据中...], [联系客服] -> [提示]["
                + settings.getString(R.string.phone_tip) + "][知道了]]", dialogs.toString());
        // The right pane must be visible exactly when isBigScreen reports a big screen.
        assertTrue(CommonUtilsKt.isBigScreen() == (settings.findViewById(R.id.rightFragmentContainer).getVisibility() == View.VISIBLE));
    }

    /** The texts of the first dialog the tap showed (every dialog it showed is closed again). */
    private static String dialogSince(int shownBefore) {
        // A copy is taken before dismissing, so the loop below runs over a fixed list.
        List<android.app.Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        // This gives an empty string when the tap showed no dialog. When it showed several, only
        // the first one's texts are returned.
        String first = shown.size() > shownBefore ? Screens.texts(shown.get(shownBefore).getWindow().getDecorView()) : "";
        for (android.app.Dialog dialog : shown.subList(shownBefore, shown.size())) {
            dialog.dismiss();
        }
        Screens.idle();
        return first;
    }
}
