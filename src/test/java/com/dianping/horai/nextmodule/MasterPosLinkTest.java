package com.dianping.horai.nextmodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dianping.dataservice.mapi.impl.QueueServerStore;
import com.dianping.dataservice.mapi.impl.ShopContentStore;
import com.dianping.dataservice.mapi.impl.ShopSettingsAnswers;
import com.dianping.horai.R;
import com.dianping.horai.SettingsScreens;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.mapimodel.OQWShopTableInfo;
import com.dianping.horai.base.mapimodel.QueueTableMappingInfo;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.desk.DeskDataService;
import com.dianping.horai.localconnect.UserTaps;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.localservice.QueueServiceManager;
import com.dianping.horai.login.LoginActivity;
import com.dianping.horai.login.LoginUtilsKt;
import com.dianping.horai.nextmodule.connect.ConnectPosManager;
import com.dianping.horai.nextmodule.util.LocalServerUtil;
import com.dianping.horai.nextmodule.view.IpEditText;
import com.dianping.horai.nextmodule.view.IpInputLayout;
import com.sankuai.ng.component.devicesdk.DeviceSdkConfig;
import com.sankuai.ng.retrofit2.callfactory.ok3nv.DeviceCloudStore;
import com.sankuai.sjst.local.server.MasterPosServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A POS-cashier account and the master POS cashier (the stand-in on port 3028 of this machine),
 * from the start: the connect dialog the queue screen shows once takes the POS's IP as the user
 * types it, the device is bound in the device cloud and signed in on the POS; seating a party
 * then opens the chosen table there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MasterPosLinkTest {

    /**
     * The queue screen of a POS-cashier account, from the start: the app signs in to the account's shop,
     * the user signs out, switches the login screen to the POS-cashier account type and signs in again
     * (the sign-in asks the queue server for the account's POS shop, getqueuethirdpartyshop).
     */
    static Activity cashierStart(String account) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShopContentStore.bindPosCashier(account, "tenant-" + account, "M" + QueueServerStore.idOf(account));
        AppLifeManager.getInstance().shutdownService();
        Activity queue = StartApp.walk(account);
        LoginUtilsKt.commonLogout(queue);
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(queue).getNextStartedActivity()).setup().get();
        UserTaps.tap(login, "美团收银·智能版账号");
        UserTaps.logIn(login, account);
        SettingsScreens.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return StartApp.walkOn(login, account);
    }

    /** The app ends and forgets the POS, so later runs in this JVM start as before. */
    static void end() {
        ConnectPosManager.getInstance().disconnect();
        LocalServerUtil.saveLocalServerIP("");
        ShopConfigManager.getInstance().setLoginType(HoraiAccountManager.ACCOUNT_TYPE_EP);
        AppLifeManager.getInstance().shutdownService();
    }

    static View dialogOf(Activity activity, String name) {
        for (android.support.v4.app.Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(name) && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no " + name + " on screen");
    }

    /** Types the IP on the connect dialog's IP keys, one key at a time (each part moves on after three digits or a dot). */
    static void typeIp(View dialog, String ip) {
        IpInputLayout input = dialog.findViewById(R.id.ip_input_layout);
        for (char c : ip.toCharArray()) {
            IpEditText field = input.getFocusEditText();
            if (c == '.' && field.getText().length() == 0) {
                continue; // three digits already moved on to the next part
            }
            field.getText().append(c);
            UserTaps.idle();
        }
    }

    /** Links to the POS at this IP from the connect dialog the queue screen shows. */
    static void connect(Activity queue, String ip) {
        View dialog = dialogOf(queue, "ConnectNextDialogFragment");
        UserTaps.tap(dialog, "手动输入主收银台IP");
        typeIp(dialog, ip);
        UserTaps.tap(dialog, "连接");
    }

    /** The table the queue server keeps for this shop, bound to the table type (its getshoptableinfo answer). */
    static void deskTable(String tableId, String name, int seats, int tableType) {
        ShopSettingsAnswers.addShopTable(CommonUtilsKt.getShopId(), "hall", "大厅", tableId, name, seats);
        OQWShopTableInfo table = new OQWShopTableInfo();
        table.tableId = tableId;
        table.tableName = name;
        table.seats = seats;
        table.status = 1;
        table.areaName = "大厅";
        QueueTableMappingInfo mapping = new QueueTableMappingInfo();
        mapping.tableId = tableId;
        mapping.tableName = name;
        mapping.tableType = tableType;
        DeskDataService.Companion.getInstance().update(new OQWShopTableInfo[]{table}, new QueueTableMappingInfo[]{mapping});
    }

    /** Taps the seat button on the party's row of the queue list, then the table in the table dialog and its open button. */
    static void seat(Activity queue, QueueInfo party, String table) throws InterruptedException {
        UserTaps.tap(pick(queue, party, table), "开台");
    }

    /** Taps the seat button on the party's row of the queue list, then the table in the table dialog; the dialog. */
    static View pick(Activity queue, QueueInfo party, String table) throws InterruptedException {
        String number = party.flag + CommonUtilsKt.numberFormat(party.num);
        View row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            UserTaps.idle();
            UserTaps.layOutLists(queue.getWindow().getDecorView(), 1280, 600);
            row = UserTaps.find(queue.getWindow().getDecorView(), number);
            if (row == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("no row " + number, row);
        while (UserTaps.find(row, "就餐开台") == null) {
            row = (View) row.getParent();
        }
        UserTaps.tap(row, "就餐开台");
        View tables = dialogOf(queue, "TableInfoDialogFragment");
        UserTaps.tap(tables, table);
        return tables;
    }

    @Test
    public void aCashierLinksToTheMasterPosAndSeatingAPartyOpensATableThere() throws Exception {
        MasterPosServer.start();
        MasterPosServer.signIn(QueueServerStore.idOf("lan-pos"), "主收银门店");
        MasterPosServer.addTable("大厅", 101, "A1", 2);
        try {
            Activity queue = cashierStart("lan-pos");
            connect(queue, "127.0.0.1");
            assertTrue(UserTaps.shows(queue, "连接收银主机成功"));
            assertTrue(ConnectPosManager.getInstance().isConnect());
            assertEquals("主收银门店", ConnectPosManager.getInstance().getDeviceInfo().poiName);
            assertEquals("127.0.0.1", LocalServerUtil.getLocalServerIP());
            assertTrue(MasterPosServer.isSignedIn("lan-pos"));
            assertTrue(DeviceCloudStore.isBound(DeviceSdkConfig.getDeviceId()));

            TableTypeInfo small = TableDataService.getInstance().getTableList().get(0);
            deskTable("101", "A1", 2, small.type);
            QueueInfo party = QueueServiceManager.getInstance().createQueue(small, 2, null, null);
            seat(queue, party, "A1");
            for (int i = 0; i < 100 && QueueDataService.getInstance().queryQueueInfo(party.orderViewId).status != 5; i++) {
                Thread.sleep(50);
                UserTaps.idle();
            }

            MasterPosServer.Table a1 = MasterPosServer.table(101);
            assertNotNull(a1.orderId);
            assertEquals(2, a1.customerCount);
            QueueInfo seated = QueueDataService.getInstance().queryQueueInfo(party.orderViewId);
            assertEquals(5, seated.status);
            assertEquals("A1", seated.mealTableName);
            assertEquals(a1.orderId, seated.mealOrderId);
        } finally {
            end();
        }
    }
}
