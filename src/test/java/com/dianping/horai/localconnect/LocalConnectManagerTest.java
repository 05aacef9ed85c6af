/*
 * Starts the TV manager and the host-side LocalConnectManager, then plays a TV over a raw
 * localhost socket. The socket sends a plain-JSON heartbeat (code 0) and an introduction (code
 * 1001) through LanPeer.write. The test then polls the manager, running the main looper, until the
 * device reports type 1. It checks the device in both managers, and the socket is closed in
 * finally.
 */
package com.dianping.horai.localconnect;

import com.dianping.horai.localconnect.core.DeviceInfo;
import com.dianping.horai.provider.TVDeviceConnectManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The host side of the LAN link: a TV that connects on localhost, sends its heartbeat and then
 * introduces itself (code 1001) is registered with its device type and taken on as a TV.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalConnectManagerTest {

    @Test
    public void aTvIntroducingItselfOnLocalhostIsRegistered() throws Exception {
        TVDeviceConnectManager.getInstance().init();
        LocalConnectManager.getInstance().init(RuntimeEnvironment.getApplication(), "host-uuid", true);

        Socket socket = null;
        // Retries while the host server is still binding: up to 52 attempts, 100 ms apart (about 5
        // s), then the last IOException is rethrown.
        for (int i = 0; socket == null; i++) {
            try {
                socket = new Socket("127.0.0.1", 8349);
            } catch (IOException notYetBound) {
                if (i > 50) {
                    throw notYetBound;
                }
                Thread.sleep(100);
            }
        }
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            JSONObject tv = new JSONObject().put("uuid", "tv-1").put("name", "大厅电视").put("startTime", System.currentTimeMillis());
            // The heartbeat body is an object keyed by the sender's address, holding its uuid,
            // name and startTime.
            LanPeer.write(out, 0, new JSONObject().put("127.0.0.1", tv).toString());
            LanPeer.write(out, 1001, new JSONObject().put("uuid", "tv-1").put("deviceName", "大厅电视").put("deviceType", 1).toString());

            DeviceInfo device = null;
            // The device can appear before its introduction is handled, so the loop also waits for
            // type 1, giving up after 100 rounds of 50 ms.
            for (int i = 0; i < 100 && (device == null || device.getDeviceType() != 1); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                device = LocalConnectManager.getInstance().getDevice("tv-1");
            }
            assertNotNull(device);
            assertEquals(1, device.getDeviceType());
            assertEquals("大厅电视", device.getDeviceName());
            assertTrue(device.isConnected());
            assertNotNull(LocalConnectManager.getInstance().queryDevice("tv-1"));
            assertNotNull(TVDeviceConnectManager.getInstance().getTVDevice("tv-1"));
        } finally {
            // Closing the socket ends the link even when an assertion fails.
            socket.close();
        }
    }
}
