/*
 * Signs in an account that owns three shops on a landscape tablet screen, checks the shop list it
 * lands on, picks the third shop and follows the login on into the tablet queue screen.
 * QueueServerStore hands out the shop ids, so the last check compares the id returned for 三号店 with
 * the one ShopConfigManager holds after entering.
 */
package com.dianping.horai.screens;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dianping.dataservice.mapi.impl.QueueServerStore;
import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.activity.mobile.ShopListActivity;
import com.dianping.horai.activity.tablet.QueueHDActivity;
import com.dianping.horai.base.manager.config.ShopConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a tablet, an account with three shops: the login shows the shop list in its big-screen rows,
 * the shop tapped is marked, and 进入门店 goes on into that shop.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopListScreenTest {

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void theLoginListsTheShopsAndGoesIntoTheOnePicked() throws Exception {
        String account = "shops-tablet";
        // The account's own shop is listed first as 门店 plus the account name. The added shops
        // follow in the order they were added.
        QueueServerStore.addShop(account, "二号店");
        // Only the third shop's id is kept, for the final check.
        int third = QueueServerStore.addShop(account, "三号店");
        Activity list = Screens.queueScreen(account);
        assertTrue(list instanceof ShopListActivity);

        RecyclerView shops = list.findViewById(R.id.shopListRecycler);
        assertTrue("the shop list has no height", shops.getHeight() > 0);
        assertEquals("[门店 " + account + "][二号店][三号店]", Screens.texts(shops));
        Screens.tap(shops, "三号店");
        // find returns the view holding the text, which may sit deep in a row. Climbing parents to
        // the RecyclerView's direct child gives the whole row, where selectedIcon lives.
        View row = Screens.find(shops, "三号店");
        while (row.getParent() != shops) {
            row = (View) row.getParent();
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.selectedIcon).getVisibility());
        // Child 0 is the account's own shop, not picked. Its mark is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, shops.getChildAt(0).findViewById(R.id.selectedIcon).getVisibility());

        Screens.tap(list.getWindow().getDecorView(), "进入门店");
        // Entering the shop may start the next activity late. This polls up to 30 times at 100 ms
        // until a started activity is queued.
        for (int i = 0; i < 30 && shadowOf(list).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            Screens.idle();
        }
        Activity queue = StartApp.walkOn(list, account);
        assertTrue(queue instanceof QueueHDActivity);
        // The shop entered is the one tapped, not the account's first.
        assertEquals(third, ShopConfigManager.getInstance().getShopId());
    }
}
