package com.dianping.horai.localconnect;

import android.app.Activity;
import android.widget.EditText;

import com.dianping.horai.R;
import com.dianping.horai.activity.SubSettingActivity;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.fragment.TVSettingFragment;
import com.dianping.horai.localconnect.core.DeviceInfo;
import com.dianping.horai.localconnect.core.OnConnectListener;
import com.dianping.horai.provider.TVDeviceConnectManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the TV links rest on: a TV whose socket closes before its first heartbeat leaves the
 * app running and taking the next TV; the app does not take its own address for a TV (it drops the
 * link once the heartbeat reply names this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class TvLinkRulesTest {

    /**
     * Loops until the connect succeeds, retrying up to 102 attempts 100 ms apart and idling the
     * app between them, then rethrows the last failure.
     */
    private static Socket connectIn() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", 8349);
            } catch (IOException notYetBound) {
                if (i > 100) {
                    throw notYetBound;
                }
                Thread.sleep(100);
                UserTaps.idle();
            }
        }
    }

    @Test
    public void aTvDroppingBeforeItsFirstHeartbeatLeavesTheAppTakingTheNextTv() throws Exception {
        TvLinkTest.start("lan-tv-drop", "");
        LanPeer.appServerUp();
        Socket early = connectIn();
        // Closed before any frame is sent, so the app sees a link with no heartbeat.
        early.close();
        // About one second of idling so the app handles the closed link before the check.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            UserTaps.idle();
        }
        // A device with a null or empty uuid would mean the silent socket was registered.
        for (DeviceInfo device : LocalConnectManager.getInstance().getDeviceInfos().values()) {
            assertTrue(device.getUuid() != null && !device.getUuid().isEmpty());
        }

        Socket tv = connectIn();
        try {
            DataOutputStream out = new DataOutputStream(tv.getOutputStream());
            LanPeer.write(out, 0, new JSONObject().put("127.0.0.1", new JSONObject().put("uuid", "tv-next").put("name", "后厨电视")
                    .put("startTime", System.currentTimeMillis())).toString());
            LanPeer.write(out, 1001, new JSONObject().put("uuid", "tv-next").put("deviceName", "后厨电视").put("deviceType", 1).toString());
            // A read that blocks longer than 100 ms fails instead of hanging the test.
            tv.setSoTimeout(100);
            DataInputStream in = new DataInputStream(tv.getInputStream());
            String shop = null;
            for (int i = 0; shop == null; i++) {
                UserTaps.idle();
                // 16 bytes are the four header ints; until they have arrived the loop waits. The
                // assertion fails once the counter, which counts every round, reaches 100.
                if (in.available() < 16) {
                    assertTrue("no shop frame", i < 100);
                    Thread.sleep(50);
                    continue;
                }
                in.readInt();
                in.readInt();
                int code = in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                // Only the 1001 frame is decoded; other frames, such as the heartbeat reply, are
                // read and skipped.
                if (code == 1001) {
                    shop = com.dianping.horai.localconnect.core.EncodeUtil.decode(new String(body, StandardCharsets.UTF_8), LanPeer.KEY);
                }
            }
            // The expected shop name contains the label passed to TvLinkTest.start.
            assertEquals("门店 lan-tv-drop", new JSONObject(shop).getString("shopName"));
            assertTrue(TVDeviceConnectManager.getInstance().getTVDevice("tv-next").getDeviceInfo().isConnected());
        } finally {
            tv.close();
            // Runs in finally, so the service is stopped even when an assertion fails.
            AppLifeManager.getInstance().shutdownService();
            UserTaps.idle();
        }
    }

    @Test
    public void theAppsOwnAddressIsNotTakenForATv() throws Exception {
        Activity queue = TvLinkTest.start("lan-tv-self", "");
        LanPeer.appServerUp();
        SubSettingActivity.startSubSettingActivity(queue, TVSettingFragment.class);
        Activity settings = UserTaps.follow(queue);
        UserTaps.tap(settings, "添加电视设备");
        Activity connect = UserTaps.follow(settings);
        // Nothing but the app itself listens on this machine's LAN port.
        // Every link event is kept, so a failure tells what happened instead.
        final StringBuilder errors = new StringBuilder();
        // Registered under the test's name so it can be removed by that name below.
        LocalConnectManager.getInstance().registerConnectListener("TvLinkRulesTest", new OnConnectListener() {
            public void onConnect(String uuid) {
                errors.append("connect ").append(uuid).append('|');
            }

            public void onDisConnect(String uuid) {
                errors.append("disconnect ").append(uuid).append('|');
            }

            public void onConnectError(String uuid, String message) {
                errors.append(message).append('|');
            }
        });
        ((EditText) connect.findViewById(R.id.ipInput)).setText("127.0.0.1");
        // Starts the link to this machine's own address, where only the app itself listens.
        UserTaps.tap(connect, "连接");
        // The heartbeat reply names this machine's address: the app drops the link it opened.
        long deadline = System.currentTimeMillis() + 30_000;
        // Polls for the drop message until a 30 s deadline, running the app on each round.
        while (errors.indexOf("主设备主动断开了连接") < 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            UserTaps.idle();
        }
        // Removed before the assertions, so the listener does not outlive the test when one fails.
        LocalConnectManager.getInstance().unregisterConnectLister("TvLinkRulesTest");
        assertTrue("the app did not drop its link to its own address within 30 s; link events: [" + errors + "]",
                errors.indexOf("主设备主动断开了连接") >= 0);
        // find returns null: the connect screen shows no view with that text.
        assertNull(UserTaps.find(connect.getWindow().getDecorView(), "断开"));
        // No TV is left among the connected devices.
        assertTrue(TVDeviceConnectManager.getInstance().getConnectDevices().isEmpty());
        AppLifeManager.getInstance().shutdownService();
        UserTaps.idle();
    }
}
