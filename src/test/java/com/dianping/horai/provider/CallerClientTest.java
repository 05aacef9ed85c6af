package com.dianping.horai.provider;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.horai.R;
import com.dianping.horai.SettingsScreens;
import com.dianping.horai.StartApp;
import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.HoraiServiceManager;
import com.dianping.horai.base.manager.UUidManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.mapimodel.OQWMultiLoginCfgReponse;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.printer.IHoraiPrintConnectCallback;
import com.dianping.horai.base.view.ThreeBtnDialog;
import com.dianping.horai.fragment.MultiLoginSettingFragment;
import com.dianping.horai.fragment.QueueMainClientFragment;
import com.dianping.horai.localconnect.ClientConnectManager;
import com.dianping.horai.localconnect.LanPeer;
import com.dianping.horai.localconnect.UserTaps;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.localservice.lan.LocalQueueDataProvider;
import com.dianping.horai.login.LoginActivity;
import com.dianping.horai.login.LoginUtilsKt;
import com.dianping.znct.holy.printer.core.PrinterDevice;
import com.dianping.znct.holy.printer.core.PrinterManager;
import com.meituan.diancan.nbconnect.controller.NBConnect;
import com.meituan.diancan.nbconnect.controller.dispatch.ConnectStateDispatcher;
import com.meituan.diancan.nbconnect.controller.dispatch.MsgHandlerDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A second app instance in caller-client mode, from the start: the shop's first device (the master)
 * registers its address; a second device signs in to that shop, joins as caller client, asks the
 * server for the master and connects to it (played on localhost with the frames the master's code
 * writes), introduces itself, takes the master's shop and tables, takes a number through the
 * master and prints its ticket, and calls it through the master.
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

    /** The master's address the server gives the shop's devices now (getmultilogincfg, through the app's MApi service). */
    private static String masterIp() throws Exception {
        MApiResponse response = HoraiServiceManager.INSTANCE.mapiService().execSync(BasicMApiRequest.mapiGet(
                "http://api.example/mapi/queue/getmultilogincfg.oqw", CacheType.DISABLED, OQWMultiLoginCfgReponse.DECODER));
        return ((DPObject) response.result()).decodeToObject(OQWMultiLoginCfgReponse.DECODER).masterIp;
    }

    @Test
    public void aClientTakesAndCallsANumberThroughTheMasterAndPrintsItsTicket() throws Exception {
        LanPeer master = new LanPeer("master-pos", null);
        com.meituan.diancan.nbconnect.core.Config served = null;
        Activity client = null;
        String firstDevice = null;
        try {
            AppLifeManager.getInstance().shutdownService();
            ShopConfigManager.getInstance().setClientLogin(false);
            // The shop's first device, on the Wi-Fi at this machine's address (the master is played on localhost).
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
            shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            Activity first = StartApp.walk("lan-client");
            served = NBConnect.getInstance().getConfig();
            // It turns multi-login on, which registers its address for the shop's other devices (updatemultilogincfg).
            SettingsScreens.tap(SettingsScreens.open(MultiLoginSettingFragment.class).getView().findViewById(R.id.switchButton), true);
            SettingsScreens.await(() -> "127.0.0.1".equals(masterIp()));
            assertEquals("127.0.0.1", masterIp());

            // A second device signs in to the shop the first holds, and picks "作为叫号机登录" in the dialog that says so.
            LoginUtilsKt.commonLogout(first);
            firstDevice = UUidManager.INSTANCE.getUuid();
            UUidManager.INSTANCE.setUuid("caller-client-device");
            Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
            UserTaps.logIn(login, "lan-client");
            SettingsScreens.await(() -> ShadowDialog.getLatestDialog() instanceof ThreeBtnDialog);
            UserTaps.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "作为叫号机登录");
            client = UserTaps.follow(login);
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
            if (firstDevice != null) {
                UUidManager.INSTANCE.setUuid(firstDevice);
            }
            ShopConfigManager.getInstance().setClientLogin(false);
            LocalQueueDataProvider.Companion.getInstance().setClient(false);
            UserTaps.idle();
            master.close();
        }
    }
}
