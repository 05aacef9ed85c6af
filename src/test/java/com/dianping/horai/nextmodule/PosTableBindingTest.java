package com.dianping.horai.nextmodule;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dianping.dataservice.mapi.impl.QueueServerStore;
import com.dianping.dataservice.mapi.impl.ShopSettingsAnswers;
import com.dianping.horai.R;
import com.dianping.horai.UserScreens;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.desk.DeskDataService;
import com.dianping.horai.fragment.DeskSettingFragment;
import com.dianping.horai.fragment.TableTypeAddFragment;
import com.dianping.horai.fragment.TableTypeListFragment;
import com.dianping.horai.localconnect.UserTaps;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.localservice.QueueServiceManager;
import com.sankuai.sjst.local.server.MasterPosServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A POS-cashier account binds a table of its POS floor plan to a table type on the table type page (绑定桌台), from
 * the start; seating a party then offers that table, opens it on the master POS, and revoking the party from history
 * cancels that order there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PosTableBindingTest {

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            UserTaps.idle();
        }
        assertTrue(done.call());
    }

    /** The settings page of this type in the tablet's right pane. */
    private static <T> T page(FragmentActivity settings, Class<T> type) throws Exception {
        await(() -> UserScreens.find(settings.getSupportFragmentManager(), (Class) type) != null);
        return type.cast(UserScreens.find(settings.getSupportFragmentManager(), (Class) type));
    }

    /** The list's rows, laid out at the pane's size (the test's screens give lists no height). */
    private static RecyclerView list(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        return (RecyclerView) list;
    }

    @Test
    public void aBoundPosTableSeatsAPartyAndARevokeFreesIt() throws Exception {
        String account = "pos-bind";
        MasterPosServer.start();
        MasterPosServer.signIn(QueueServerStore.idOf(account), "绑桌门店");
        MasterPosServer.addTable("大厅", 101, "A1", 2);
        try {
            Activity queue = MasterPosLinkTest.cashierStart(account);
            MasterPosLinkTest.connect(queue, "127.0.0.1");
            assertTrue(UserTaps.shows(queue, "连接收银主机成功"));
            ShopSettingsAnswers.addShopTable(QueueServerStore.idOf(account), "hall", "大厅", "101", "A1", 2);

            // 设置 → 排队桌型管理 → 小桌 → 绑定桌台: tick A1 and save.
            FragmentActivity settings = UserScreens.tapSettingsRow("排位等号", "排队桌型管理");
            TableTypeListFragment types = page(settings, TableTypeListFragment.class);
            await(() -> DeskDataService.Companion.getInstance().getDeskInfoSize() > 0);
            TableTypeInfo small = TableDataService.getInstance().getTableList().get(0);
            RecyclerView typeRows = list(types.getView().findViewById(R.id.tableTypeListRecycler));
            View type = UserTaps.find(typeRows, small.tableName + " (" + small.minPeople + "~" + small.maxPeople + "人)");
            while (type.findViewById(R.id.editTableTypeHotspot) == null) {
                type = (View) type.getParent();
            }
            type.findViewById(R.id.editTableTypeHotspot).performClick();
            UserTaps.idle();
            TableTypeAddFragment edit = page(settings, TableTypeAddFragment.class);
            assertNotNull(UserTaps.find(edit.getView(), "请绑定"));
            edit.getView().findViewById(R.id.bindTableView).performClick();
            DeskSettingFragment bind = page(settings, DeskSettingFragment.class);
            UserTaps.tap(list(bind.getView().findViewById(R.id.deskInfoList)), "A1");
            bind.getView().findViewById(R.id.saveBtn).performClick();
            assertTrue(UserTaps.shows(settings, "绑定成功"));
            settings.finish();

            // A party of two takes a number; 就餐开台 lists A1 once the POS tables' statuses come (every second beat).
            QueueInfo party = QueueServiceManager.getInstance().createQueue(small, 2, null, null);
            await(() -> DeskDataService.Companion.getInstance().getTableFreeInfo().get(small.type) != null);
            MasterPosLinkTest.seat(queue, party, "A1");
            await(() -> QueueDataService.getInstance().queryQueueInfo(party.orderViewId).status == 5);
            MasterPosServer.Table a1 = MasterPosServer.table(101);
            assertNotNull(a1.orderId);
            assertEquals("A1", QueueDataService.getInstance().queryQueueInfo(party.orderViewId).mealTableName);
            // A1 is taken now: the queue server answers it so and the seat dialog no longer offers it.
            await(() -> DeskDataService.Companion.getInstance().getTableFreeInfo().get(small.type) == null);

            // 历史订单 → the party's row → 撤销: the POS order is cancelled and A1 is free again.
            UserTaps.tap(queue, "历史订单");
            String number = party.flag + CommonUtilsKt.numberFormat(party.num);
            await(() -> {
                UserTaps.layOutLists(queue.getWindow().getDecorView(), 1280, 800);
                return UserTaps.find(queue.getWindow().getDecorView(), number) != null;
            });
            View row = UserTaps.find(queue.getWindow().getDecorView(), number);
            while (row.findViewById(R.id.cancel) == null) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.cancel).performClick();
            await(() -> MasterPosServer.table(101).orderId == null);
            assertNull(a1.orderId);
            await(() -> DeskDataService.Companion.getInstance().getTableFreeInfo().get(small.type) != null);
        } finally {
            MasterPosLinkTest.end();
        }
    }
}
