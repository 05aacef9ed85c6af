package com.dianping.horai.localservice.lan;

import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.localconnect.LanPeer;
import com.dianping.horai.localconnect.LocalConnectManager;
import com.dianping.horai.localconnect.core.EncodeUtil;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.localservice.QueueServiceManager;
import com.dianping.horai.provider.PosDeviceConnectManager;
import com.dianping.horai.provider.TVDeviceConnectManager;
import com.meituan.diancan.nbconnect.controller.NBConnect;
import com.meituan.diancan.nbconnect.core.BaseDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The host's LAN side as the app starts it (PosDeviceConnectManager.onStart on port 8349, shared with
 * LocalConnectManagerTest): a TV on localhost is fed the queue when a number is taken and the call event
 * (2003, status 4) when it is called; a caller client's take-number (2002) and call (4012) frames are
 * applied by the host to its queue.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalQueueDataProviderTest {

    /** The key both ends encode message bodies with (LocalConnectManager / ClientConnectManager). */
    private static final String KEY = "APP_KEY_PLACEHOLDER";

    /** One device on localhost: writes NBConnect frames, and a reader thread collects decoded frames. */
    private static class Device {
        final Socket socket;
        final DataOutputStream out;
        final BlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();
        final String uuid;

        Device(String uuid, int deviceType) throws Exception {
            this.uuid = uuid;
            Socket s = null;
            for (int i = 0; s == null; i++) {
                try {
                    s = new Socket("127.0.0.1", 8349);
                } catch (IOException notYetBound) {
                    if (i > 50) {
                        throw notYetBound;
                    }
                    Thread.sleep(100);
                }
            }
            socket = s;
            out = new DataOutputStream(socket.getOutputStream());
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        in.readInt();
                        in.readInt();
                        int code = in.readInt();
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        String text = new String(body, StandardCharsets.UTF_8);
                        if (code > 1) {
                            text = EncodeUtil.decode(text, KEY);
                        }
                        frames.add(new Object[]{code, text});
                    }
                } catch (IOException closed) {
                    // socket closed at the end of the test
                }
            });
            reader.setDaemon(true);
            reader.start();
            JSONObject me = new JSONObject().put("uuid", uuid).put("name", uuid).put("startTime", System.currentTimeMillis());
            frame(0, new JSONObject().put("127.0.0.1", me).toString());
            frame(1001, new JSONObject().put("uuid", uuid).put("deviceName", uuid).put("deviceType", deviceType).toString());
            for (int i = 0; i < 100 && LocalConnectManager.getInstance().queryDevice(uuid) == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertNotNull(LocalConnectManager.getInstance().queryDevice(uuid));
        }

        void frame(int code, String body) throws IOException {
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(code);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }

        /** A frame as a caller client sends it: the body encoded with the shared key. */
        void send(int code, String json) throws IOException {
            frame(code, EncodeUtil.encode(json, KEY));
        }

        /** The body of the first frame of this code that contains the text, letting the host's main looper run meanwhile. */
        String await(int code, String text) throws Exception {
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper();
                Object[] f = frames.poll(50, TimeUnit.MILLISECONDS);
                if (f != null && (int) f[0] == code && ((String) f[1]).contains(text)) {
                    return (String) f[1];
                }
            }
            throw new AssertionError("no frame " + code + " with " + text);
        }

        /** Closes and waits until the host has let go, so the next device on 127.0.0.1 is not mistaken for this one. */
        void close() throws Exception {
            socket.close();
            for (int i = 0; i < 100 && LocalConnectManager.getInstance().queryDevice(uuid) != null; i++) {
                Thread.sleep(50);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private static void startHost(TableTypeInfo table) throws Exception {
        // Wait out a device another test left on 127.0.0.1 (devices are known by address here).
        for (int i = 0; i < 100 && connectedDevices() > 0; i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        TableDataService.getInstance().updateTableList(new ArrayList<>(Arrays.asList(table)));
        QueueServiceManager.getInstance();
        TVDeviceConnectManager.getInstance().init();
        PosDeviceConnectManager.Companion.getInstance().onStart();
        LocalConnectManager.getInstance().init(RuntimeEnvironment.getApplication(), "host-uuid", true);
        // Another test run on this machine may hold 8349: a device would reach that run's host, not this one.
        LanPeer.appServerUp();
    }

    private static int connectedDevices() {
        int n = 0;
        for (BaseDevice d : NBConnect.getInstance().loadAllDevices()) {
            if (d.getConnectStatus() == 2) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aConnectedTvGetsTheQueueWhenANumberIsTakenAndTheCallWhenItIsCalled() throws Exception {
        TableTypeInfo window = new TableTypeInfo(1, 4, "窗边", "W", 32, 1);
        startHost(window);
        Device tv = new Device("tv-lan", 1);
        try {
            QueueInfo taken = QueueServiceManager.getInstance().createQueue(window, 2, null, null);
            JSONArray tables = new JSONArray(tv.await(2006, "\"waitCount\":1"));
            assertEquals(32, tables.getJSONObject(0).getInt("tableType"));
            assertEquals("W" + (taken.num < 10 ? "0" : "") + taken.num, tables.getJSONObject(0).getString("queueNum"));

            QueueServiceManager.getInstance().callQueue(taken);
            JSONObject call = new JSONObject(tv.await(2003, taken.orderViewId));
            assertEquals(4, call.getInt("status"));
            assertEquals("W", call.getString("flag"));
            assertEquals("窗边", call.getString("tableTypeName"));
        } finally {
            tv.close();
        }
    }

    @Test
    public void aCallerClientsTakeNumberAndCallFramesAreAppliedByTheHost() throws Exception {
        startHost(new TableTypeInfo(1, 4, "吧台", "C", 31, 1));
        Device client = new Device("caller-client", 2);
        try {
            // As PosClientConnectManager.createNewQueue sends a number taken on the client.
            client.send(2002, new JSONObject().put("orderViewId", "client-order-1").put("tableType", 31)
                    .put("peopleCount", 3).put("phoneNo", "13900000000").toString());
            QueueInfo made = null;
            for (int i = 0; i < 100 && made == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                made = QueueDataService.getInstance().queryQueueInfo("client-order-1");
            }
            assertNotNull(made);
            assertEquals(9, made.source);
            assertEquals(3, made.peopleCount);
            assertEquals(QueueInfo.IN_QUEUE, made.status);

            // As PosClientConnectManager.sendCallAction: the host calls it and tells every device.
            client.send(4012, new JSONObject().put("orderViewId", "client-order-1").toString());
            JSONObject call = new JSONObject(client.await(2003, "client-order-1"));
            assertEquals(4, call.getInt("status"));
            assertEquals(1, QueueDataService.getInstance().queryQueueInfo("client-order-1").callTimes);
        } finally {
            client.close();
        }
    }
}
