/*
 * Drives the settings pages on a phone-sized portrait screen only through the Screens helpers. It
 * opens the queue screen, follows its 设置 menu entry, then opens three pages in turn from the one
 * settings activity. Each page is finished before the next opens. Requests are recorded only once
 * the settings screen is reached, so the ones checked with Screens.sent come from the page taps.
 * The last check reads ShopConfigManager, tying what was sent to the shop's local config.
 */
package com.dianping.horai.screens;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.dianping.horai.R;
import com.dianping.horai.base.manager.config.ShopConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * On a phone, the settings pages' own rows and buttons are reached by tapping what the user sees: the
 * search box on the queue screen, the take-number mode, a remark added by its row, a table type opened by its row.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTapsTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void theSettingsRowsAndButtonsAreTappedByTheirWords() throws Exception {
        FragmentActivity queue = Screens.queueScreen("taps");
        // A zero height would mean the phone layout left the search box no room.
        assertTrue("the search box has no room", queue.findViewById(R.id.searchBox).getHeight() > 0);
        Screens.menu(queue, "设置");
        // The activity the 设置 tap started; every settings page below is opened from it.
        FragmentActivity settings = Screens.follow(queue);
        Screens.recordRequests();

        FragmentActivity mode = SettingsPagesTest.page(settings, 0, "取号界面显示方式");
        Screens.tap(mode.findViewById(R.id.fragmentContainer), "快速取号模式");
        // Tapping quick mode sends takenopattern 1, and the icons swap so only the quick one
        // shows.
        assertEquals("1", Screens.sent("updateshopconfig", "takenopattern"));
        assertEquals(View.VISIBLE, mode.findViewById(R.id.callnumQuickModeIcon).getVisibility());
        assertEquals(View.GONE, mode.findViewById(R.id.callnumStandardModeIcon).getVisibility());
        // Switching back sends 2, which is the value the local config must hold at the end.
        Screens.tap(mode.findViewById(R.id.fragmentContainer), "标准模式");
        assertEquals("2", Screens.sent("updateshopconfig", "takenopattern"));
        mode.finish();

        FragmentActivity remarks = SettingsPagesTest.page(settings, 0, "取号备注");
        View list = remarks.findViewById(R.id.remarkListView);
        Screens.tap(list, "+ 添加备注");
        // The add-remark dialog's decor view, so its input and 确定 button can be found.
        View add = Screens.dialog().getWindow().getDecorView();
        ((EditText) add.findViewById(R.id.orderRemarkEt)).setText("靠窗");
        Screens.tap(add, "确定");
        // The list shows the new remark only after the save finishes. This waits up to 30 rounds
        // of 100 ms, idling each time, and stops as soon as 靠窗 appears.
        for (int i = 0; i < 30 && !Screens.texts(list).contains("靠窗"); i++) {
            Thread.sleep(100);
            Screens.idle();
        }
        assertTrue(Screens.sent("updateshopconfig", "orderremarks"), Screens.sent("updateshopconfig", "orderremarks").contains("靠窗"));
        // The remark's row shows its text, then 删除, then 编辑, in that order.
        assertTrue(Screens.texts(list), Screens.texts(list).contains("[靠窗][删除][编辑]"));
        remarks.finish();

        FragmentActivity tables = SettingsPagesTest.page(settings, 0, "排队桌型管理");
        // The first table type row's name is read and tapped by that text, so the test does not
        // rely on which table types the shop has.
        android.widget.TextView small = tables.findViewById(R.id.tableTypeName);
        Screens.tap(tables.findViewById(R.id.tableTypeListRecycler), small.getText().toString());
        FragmentActivity edit = Screens.follow(tables);
        Fragment shown = edit.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The fragment is checked by its class's simple name.
        assertEquals("TableTypeAddFragment", shown.getClass().getSimpleName());
        assertTrue(Screens.texts(shown.getView()), Screens.texts(shown.getView()).contains("[桌型名称]"));
        // The mode page's last tap was 标准模式, so the shop config ends on takeNoPattern 2.
        assertEquals(2, ShopConfigManager.getInstance().getInfoDetail().takeNoPattern);
    }
}
