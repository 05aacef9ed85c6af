/*
 * Builds VIP queue numbers through QueueServiceManager and seats them through the queue tab's
 * repast, with the built-in printer connected so that slips can be read back by printed. The deal
 * for the first number is registered in ShopContentStore under that number's orderViewId, so the
 * second number has nothing to write off.
 */
package com.dianping.horai.fragment;

import android.support.v4.app.FragmentActivity;

import com.dianping.dataservice.mapi.impl.ShopContentStore;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.localservice.QueueServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dianping.horai.UserScreens.connectBuiltInPrinter;
import static com.dianping.horai.UserScreens.find;
import static com.dianping.horai.UserScreens.printed;
import static org.junit.Assert.assertTrue;

/** Seating a VIP number writes off the deal bought with it and prints the result; without a deal the slip says it failed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class VipDealWriteOffTest {

    private static QueueInfo vipNumber(String phone) {
        TableTypeInfo table = new TableTypeInfo();
        // Table type 42 with flag "V"; createQueue gets a party of 4, the phone and no fourth
        // argument.
        table.type = 42;
        table.flag = "V";
        table.tableName = "VIP桌";
        QueueInfo number = QueueServiceManager.getInstance().createQueue(table, 4, phone, null);
        // highPriority is set on the returned number after createQueue.
        number.highPriority = 1;
        return number;
    }

    @Test
    public void aVipNumbersDealIsWrittenOffWhenSeated() throws Exception {
        FragmentActivity queue = (FragmentActivity) StartApp.walk("deal01");
        connectBuiltInPrinter();
        QueueFragment tab = find(queue.getSupportFragmentManager(), QueueFragment.class);

        QueueInfo withDeal = vipNumber("13700001111");
        // The deal is keyed by this number's orderViewId, so only withDeal finds it.
        ShopContentStore.sellDeal("deal01", withDeal.orderViewId, "VIP免排队四人餐");
        tab.repast(withDeal);
        String slip = printed("核销成功");
        // The slip text is the assertion message, so a failure shows what was printed.
        assertTrue(slip, slip.contains("VIP免排队四人餐") && slip.contains("核销成功"));

        QueueInfo withoutDeal = vipNumber("13700002222");
        tab.repast(withoutDeal);
        slip = printed("核销失败");
        assertTrue(slip, slip.contains("未获取到相关信息") && slip.contains("核销失败"));
    }
}
