/*
 * Plays an old-protocol host on an ephemeral loopback port in a daemon thread. It reads frames and
 * answers only code 109 with a code 99 body (all data) and a code 97 body (broadcasts), both as
 * Gson JSON. ClientLanNeter connects to it with three listeners built by recorder, which store
 * each call's arguments under the method name in a concurrent map. The test polls that map while
 * running the main looper, then checks the decoded queue, table and broadcast. It always
 * disconnects the client and closes the host socket.
 */
package com.dianping.horai.localconnect;

import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.model.API1Data;
import com.dianping.horai.base.model.BroadcastInfo;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.old.lannet.ClientLanNeter;
import com.dianping.horai.old.lannet.business.OnClientHandleActionListener;
import com.dianping.horai.old.lannet.core.OnServerConnectListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A caller client on the older LAN protocol (old.lannet): it connects to a host, asks for all data
 * (code 109) and takes the host's answer (code 99) and its later broadcast update (code 97).
 */
@RunWith(RobolectricTestRunner.class)
public class OldLanClientTest {

    /** A listener of this type that keeps the arguments of each call by the method's name. */
    @SuppressWarnings("unchecked")
    static <T> T recorder(Class<T> type, Map<String, Object[]> calls) {
        // The proxy returns null for every method and records it; a later call of the same method
        // overwrites the earlier arguments, and a call without arguments is stored as an empty
        // array.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            calls.put(method.getName(), args == null ? new Object[0] : args);
            return null;
        });
    }

    @Test
    public void theClientGetsTheHostsDataAfterConnecting() throws Exception {
        QueueInfo queue = new QueueInfo();
        queue.orderViewId = "order-7";
        queue.flag = "A";
        queue.num = 7;
        TableTypeInfo table = new TableTypeInfo();
        table.tableName = "小桌";
        // The client hands back the queue list and table list as the first two arguments of
        // onReceiveAllData.
        API1Data all = new API1Data(Collections.singletonList(queue), Collections.singletonList(table));
        BroadcastInfo broadcast = new BroadcastInfo();
        broadcast.title = "欢迎光临";
        API1Data broadcasts = new API1Data();
        broadcasts.setBroadcastInfos(Collections.singletonList(broadcast));

        // Port 0 asks the system for a free port with a backlog of one, so this host never
        // competes for 8349.
        ServerSocket host = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread serve = new Thread(() -> {
            // try-with-resources closes the accepted socket when the loop ends by an exception.
            try (Socket client = host.accept()) {
                DataInputStream in = new DataInputStream(client.getInputStream());
                DataOutputStream out = new DataOutputStream(client.getOutputStream());
                while (true) {
                    in.readInt();
                    in.readInt();
                    int code = in.readInt();
                    // The body is read and discarded; only the code decides the reply.
                    in.readFully(new byte[in.readInt()]);
                    // Both replies go out back to back, all data first, then the broadcast update.
                    if (code == 109) {
                        LanPeer.write(out, 99, AppContext.getGson().toJson(all));
                        LanPeer.write(out, 97, AppContext.getGson().toJson(broadcasts));
                    }
                }
            } catch (Exception closed) {
                // the client or the test closed the link
            }
        });
        // Daemon, so a thread still blocked in accept or read does not keep the JVM running.
        serve.setDaemon(true);
        serve.start();

        // The listeners are called on the client's threads while the test thread reads the map,
        // hence a concurrent map.
        Map<String, Object[]> calls = new ConcurrentHashMap<>();
        try {
            ClientLanNeter.getInstance().connect(0, "127.0.0.1", host.getLocalPort(),
                    recorder(OnServerConnectListener.class, calls),
                    recorder(ClientLanNeter.OnBroadcastReceiveListener.class, calls),
                    recorder(OnClientHandleActionListener.class, calls));
            // Waits at most 200 rounds of 50 ms (about 10 s) and stops once both data callbacks
            // are recorded.
            for (int i = 0; i < 200 && !(calls.containsKey("onReceiveAllData") && calls.containsKey("onReceiveBroadcasts")); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // Each failure message lists the recorded method names to show how far the link got.
            assertNotNull("connected: " + calls.keySet(), calls.get("onConnectSuccess"));
            Object[] data = calls.get("onReceiveAllData");
            assertNotNull("the host's data never reached the client: " + calls.keySet(), data);
            assertEquals("order-7", ((List<QueueInfo>) data[0]).get(0).orderViewId);
            assertEquals("小桌", ((List<TableTypeInfo>) data[1]).get(0).tableName);
            Object[] update = calls.get("onReceiveBroadcasts");
            assertNotNull("the broadcast update never reached the client: " + calls.keySet(), update);
            assertEquals("欢迎光临", ((List<BroadcastInfo>) update[0]).get(0).title);
        } finally {
            // Disconnects the client first; closing the host socket then releases the port.
            ClientLanNeter.getInstance().disConnect();
            host.close();
        }
    }
}
