package com.dianping.horai.localconnect;

import com.dianping.horai.localconnect.core.EncodeUtil;
import com.meituan.diancan.nbconnect.lannet.server.NettyServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A device on the LAN that the app connects out to, played on localhost: it listens where the app
 * looks for it (port 8349 at the IP the user gives), answers the app's NBConnect heartbeat (code 0)
 * as the library's server side does (code 1, echoing the client's address, startTime and uuid with
 * its own uuid, name and IP), introduces itself after the first reply (code 1001, when given) and
 * collects the frames the app sends, decoding bodies of codes above 1 with the shared key (a caller
 * client's own 1001 introduction comes as plain JSON).
 * The app's own LAN server listens on 8349 of this machine too; a TV or master is another machine,
 * so while a peer plays it the app's server is stopped, and {@link #close()} starts it again.
 */
public class LanPeer {
    static final String KEY = "APP_KEY_PLACEHOLDER";

    final String uuid;
    final BlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();
    private final ServerSocket server;
    private final String introduction;
    private volatile Socket socket;
    private volatile DataOutputStream out;
    volatile int heartbeats;

    /** Listens on 127.0.0.1:8349 as the device {@code uuid}; introduction is its 1001 body, or null. */
    public LanPeer(String uuid, String introduction) throws Exception {
        this.uuid = uuid;
        this.introduction = introduction;
        if (NettyServer.getInstance().isInit()) {
            NettyServer.getInstance().shutDown();
        }
        ServerSocket s = null;
        for (int i = 0; s == null; i++) {
            try {
                s = new ServerSocket();
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 8349));
            } catch (BindException inUse) {
                s.close();
                s = null;
                if (i > 300) {
                    throw inUse;
                }
                Thread.sleep(100);
            }
        }
        server = s;
        Thread acceptor = new Thread(this::serve, "lan-peer-" + uuid);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Waits until the app's own LAN server listens on 8349 of this machine (another run may hold the
     * port for a while: the server is started again until it binds).
     */
    public static void appServerUp() throws Exception {
        for (int i = 0; !NettyServer.getInstance().isInit(); i++) {
            if (i > 300) {
                throw new AssertionError("the app's LAN server does not listen on 8349");
            }
            if (i % 20 == 19) {
                NettyServer.getInstance().startServer();
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A TV as the app's TV code knows it: introduces itself as device type 1. */
    static LanPeer tv(String uuid, String name) throws Exception {
        return new LanPeer(uuid, new JSONObject().put("uuid", uuid).put("deviceName", name)
                .put("deviceType", 1).put("versionCode", 3000).toString());
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket accepted = server.accept();
                socket = accepted;
                out = new DataOutputStream(accepted.getOutputStream());
                read(new DataInputStream(accepted.getInputStream()));
            } catch (Exception closed) {
                // the app or the test closed the link; wait for the next one
            }
        }
    }

    private void read(DataInputStream in) throws Exception {
        while (true) {
            in.readInt();
            in.readInt();
            int code = in.readInt();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            String text = new String(body, StandardCharsets.UTF_8);
            if (code == 0) {
                JSONObject beat = new JSONObject(text);
                String address = beat.keys().next();
                JSONObject client = beat.getJSONObject(address);
                JSONObject reply = new JSONObject().put("startTime", client.optLong("startTime"))
                        .put("uuid", client.optString("uuid")).put("server-uuid", uuid)
                        .put("server-name", uuid).put("server-ip", "127.0.0.1");
                frame(1, new JSONObject().put(address, reply).toString());
                if (heartbeats++ == 0 && introduction != null) {
                    frame(1001, introduction);
                }
                continue;
            }
            if (code > 1 && !text.startsWith("{")) {
                // bodies are encoded with the shared key, but a client's own introduction (1001) is plain JSON
                text = EncodeUtil.decode(text, KEY);
            }
            frames.add(new Object[]{code, text});
        }
    }

    synchronized void frame(int code, String body) throws IOException {
        write(out, code, body);
    }

    /** One NBConnect frame: type, index, code and body length as big-endian ints, then the UTF-8 body. */
    static void write(DataOutputStream out, int code, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(code);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    /** A frame as the app's peers send it: the body encoded with the shared key. */
    public void send(int code, String json) throws IOException {
        frame(code, EncodeUtil.encode(json, KEY));
    }

    /** The body of the first frame of this code that contains the text, letting the main looper run meanwhile. */
    public String await(int code, String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Iterator<Object[]> it = frames.iterator(); it.hasNext(); ) {
                Object[] f = it.next();
                if ((int) f[0] == code && ((String) f[1]).contains(text)) {
                    it.remove();
                    return (String) f[1];
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        throw new AssertionError("no frame " + code + " with " + text + " in " + describe());
    }

    private String describe() {
        StringBuilder codes = new StringBuilder();
        for (Object[] f : frames) {
            codes.append(f[0]).append(' ');
        }
        return "[" + codes + "]";
    }

    /** How many frames of this code came and were not awaited. */
    public int pending(int code) {
        int n = 0;
        for (Object[] f : frames) {
            n += (int) f[0] == code ? 1 : 0;
        }
        return n;
    }

    /** How many heartbeats the app sent this peer. */
    public int heartbeats() {
        return heartbeats;
    }

    /** Whether the app holds a link to this peer. */
    boolean linked() {
        return socket != null && !socket.isClosed();
    }

    /** Drops the link (as a TV switched off) and stops listening, then lets the app's LAN server listen again. */
    public void close() throws Exception {
        server.close();
        if (socket != null) {
            socket.close();
        }
        if (!NettyServer.getInstance().isInit()) {
            NettyServer.getInstance().startServer();
        }
    }
}
