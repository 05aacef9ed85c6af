package com.dianping.horai.provider;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dianping.horai.R;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.printer.IHoraiPrintConnectCallback;
import com.dianping.horai.fragment.QueueMainClientFragment;
import com.dianping.horai.localconnect.ClientConnectManager;
import com.dianping.horai.localconnect.LanPeer;
import com.dianping.horai.localconnect.UserTaps;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.localservice.lan.LocalQueueDataProvider;
import com.dianping.znct.holy.printer.core.PrinterDevice;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.meituan.diancan.nbconnect.controller.NBConnect;
import com.meituan.diancan.nbconnect.controller.dispatch.ConnectStateDispatcher;
import com.meituan.diancan.nbconnect.controller.dispatch.MsgHandlerDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A second app instance in caller-client mode, from the start: it connects to the master (played
 * on localhost with the frames the master's code writes), introduces itself, takes the master's
 * shop and tables, takes a number through the master and prints its ticket, and calls it through
 * the master.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CallerClientTest {

    /** The order as the master's queue list (code 2001) carries it once the master took it. */
    private static JSONObject masterOrder(JSONObject taken, int num) throws Exception {
        return new JSONObject().put("orderViewId", taken.getString("orderViewId")).put("tableTypeName", "小桌")
                .put("tableType", taken.getInt("tableType")).put("num", String.format("%02d", num)).put("flag", "A")
                .put("peopleCount", taken.optInt("peopleCount")).put("source", 9).put("status", QueueInfo.IN_QUEUE)
                .put("available", 0).put("addTime", System.currentTimeMillis()).put("updateTime", System.currentTimeMillis());
    }

    @Test
    public void aClientTakesAndCallsANumberThroughTheMasterAndPrintsItsTicket() throws Exception {
        LanPeer master = new LanPeer("master-pos", null);
        com.meituan.diancan.nbconnect.core.Config served = null;
        Activity client = null;
        try {
            AppLifeManager.getInstance().shutdownService();
            ShopConfigManager.getInstance().setClientLogin(false);
            StartApp.walk("lan-client");
            served = NBConnect.getInstance().getConfig();
            // The sign-in finds the shop held by another device (getshoponline, the server part) and the
            // user picks "作为叫号机登录": this is what that choice keeps; the app then opens the client screen.
            ShopConfigManager.getInstance().setClientLogin(true);
            ShopConfigManager.getInstance().setClientShopId(ShopConfigManager.getInstance().getShopId());
            AppLifeManager.getInstance().shutdownService();
            client = StartApp.walk("lan-client");
            // The shop's built-in printer, connected as on the printer settings screen.
            PrinterManager.hasConnectedPrinter("3");
            UserTaps.idle();
            HoraiInitApp.getInstance().getPrinterService().connectPrinter(new PrinterDevice("3", "商米"), new IHoraiPrintConnectCallback() {
                public void onConnectSuccess(String type, String macAddr) { }
                public void onConnectFailed(String type, String macAddr) { }
                public void onDisConnectSuccess(String type, String macAddr) { }
                public void onDisConnectFailed(String type, String macAddr) { }
            });
            UserTaps.idle();

            QueueMainClientFragment queue = null;
            for (Fragment f : ((FragmentActivity) client).getSupportFragmentManager().getFragments()) {
                if (f instanceof QueueMainClientFragment) {
                    queue = (QueueMainClientFragment) f;
                }
            }
            assertNotNull("the client screen holds its queue", queue);
            // The master's address comes in the getmultilogincfg answer (the server part): as that answer would.
            queue.initClient("127.0.0.1");
            JSONObject introduction = new JSONObject(master.await(1001, "\"deviceType\":2"));
            assertTrue(introduction.getString("uuid").length() > 0);

            master.send(3000, new JSONObject().put("shopId", 0).put("tableZeroSet", 0).put("remarkList", "[]")
                    .put("skipCallNum", 0).put("isPlayDing", true).toString());
            master.send(3001, new JSONArray().put(new JSONObject().put("flag", "A").put("minPeople", 1).put("maxPeople", 2)
                    .put("tableName", "小桌").put("type", 1).put("status", 1)).toString());
            master.send(2001, "[]");
            UserTaps.idle();

            // A party of two, on the take-number keys: the master's table for two.
            View takeNum = client.findViewById(R.id.takeNumContainer);
            UserTaps.layOutLists(takeNum, 1280, 300);
            UserTaps.tap(takeNum, "2");
            UserTaps.tap(takeNum, "取号");
            JSONObject taken = new JSONObject(master.await(2002, "orderViewId"));
            assertEquals(1, taken.getInt("tableType"));
            master.send(2001, new JSONArray().put(masterOrder(taken, 1)).toString());
            File ticket = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/sunmi.txt");
            for (int i = 0; i < 100 && !ticket.exists(); i++) {
                Thread.sleep(50);
                UserTaps.idle();
            }
            String printed = new String(Files.readAllBytes(ticket.toPath()), StandardCharsets.UTF_8);
            assertTrue(printed, printed.contains("小桌 A01"));

            View list = client.findViewById(R.id.fragmentContainer);
            View row = null;
            for (int i = 0; i < 100 && row == null; i++) {
                UserTaps.idle();
                UserTaps.layOutLists(list, 1280, 400);
                row = UserTaps.find(list, "A01");
            }
            assertNotNull("the order shows in the client's queue", row);
            while (row.findViewById(R.id.callNum) == null) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.callNum).performClick();
            UserTaps.idle();
            JSONObject call = new JSONObject(master.await(4012, taken.getString("orderViewId")));
            assertEquals(taken.getString("orderViewId"), call.getString("orderViewId"));
            // The master calls it and tells its devices: the call (2003), the voice text (5002), its queue (2001).
            master.send(2003, new JSONObject().put("orderViewId", taken.getString("orderViewId")).put("status", 4).toString());
            master.send(5002, new JSONObject().put("callContent", "A!0!1!").toString());
            master.send(2001, new JSONArray().put(masterOrder(taken, 1).put("status", 4).put("callTimes", 1)
                    .put("callTime", System.currentTimeMillis())).toString());
            for (int i = 0; i < 100 && QueueDataService.getInstance().queryQueueInfo(taken.getString("orderViewId")).status != 4; i++) {
                Thread.sleep(50);
                UserTaps.idle();
            }
            QueueInfo called = QueueDataService.getInstance().queryQueueInfo(taken.getString("orderViewId"));
            assertEquals(4, called.status);
            assertEquals(1, called.callTimes);
            // The master answered every heartbeat of the link; the client introduced itself once.
            assertTrue(master.heartbeats() > 2);
            assertEquals(0, master.pending(1001));
        } finally {
            // The client instance ends: its queue lets go of the master, and this JVM's app is the master again.
            if (client != null) {
                for (Fragment f : ((FragmentActivity) client).getSupportFragmentManager().getFragments()) {
                    if (f instanceof QueueMainClientFragment) {
                        ((FragmentActivity) client).getSupportFragmentManager().beginTransaction().remove(f).commitNowAllowingStateLoss();
                    }
                }
            }
            ConnectStateDispatcher.getInstance().remove(ClientConnectManager.class.getName());
            MsgHandlerDispatcher.getInstance().remove(ClientConnectManager.class.getName());
            if (served != null && served.isServer()) {
                NBConnect.getInstance().init(RuntimeEnvironment.getApplication(), served, true, (ok, ip, name) -> { });
            }
            ShopConfigManager.getInstance().setClientLogin(false);
            LocalQueueDataProvider.Companion.getInstance().setClient(false);
            UserTaps.idle();
            master.close();
        }
    }
}
