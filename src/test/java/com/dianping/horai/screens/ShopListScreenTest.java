package com.dianping.horai.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dianping.horai.R;
import com.dianping.horai.activity.tablet.ShopListHDActivity;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.mapimodel.OQWShopOpen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * An account with several shops: the login hands the shop list to the shop-list screen (the
 * "shops" and "callbackurl" extras of LoginPresenter); it lists them, and the shop tapped is the one
 * the login goes on with.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopListScreenTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void phoneListsTheShopsAndLogsIntoTheOnePicked() throws Exception {
        Screens.queueScreen("shops-phone");
        Intent login = new Intent(Intent.ACTION_VIEW, Uri.parse("horai://shoplist"));
        FragmentActivity list = pickSecondShop(login);
        assertEquals("com.dianping.horai.activity.mobile.ShopListActivity", list.getClass().getName());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletListsTheShopsAndLogsIntoTheOnePicked() throws Exception {
        Screens.queueScreen("shops-tablet");
        pickSecondShop(new Intent(RuntimeEnvironment.getApplication(), ShopListHDActivity.class));
    }

    private static FragmentActivity pickSecondShop(Intent intent) throws Exception {
        int own = ShopConfigManager.getInstance().getShopId();
        intent.putExtra("shops", new OQWShopOpen[]{shop(own, "一号店", true), shop(own + 1, "二号店", false), shop(own + 2, "三号店", true)});
        intent.putExtra("callbackurl", (String) null);
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        opener.startActivity(intent);
        FragmentActivity list = Screens.follow(opener);

        RecyclerView shops = list.findViewById(R.id.shopListRecycler);
        assertEquals("[一号店][已开通][二号店][三号店][已开通]", Screens.texts(shops));
        Screens.tap(shops, "二号店");
        View selected = Screens.find(shops, "二号店");
        while (selected.getParent() != shops) {
            selected = (View) selected.getParent();
        }
        assertEquals(View.VISIBLE, selected.findViewById(R.id.selectedIcon).getVisibility());

        Screens.tap(list.getWindow().getDecorView(), "进入门店");
        for (int i = 0; i < 30 && org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            Screens.idle();
        }
        assertEquals(own + 1, ShopConfigManager.getInstance().getShopId());
        assertNotNull("the login did not go on", org.robolectric.Shadows.shadowOf(list).getNextStartedActivity());
        return list;
    }

    private static OQWShopOpen shop(int id, String name, boolean open) {
        OQWShopOpen shop = new OQWShopOpen();
        shop.shopId = id;
        shop.shopName = name;
        shop.open = open;
        return shop;
    }
}
