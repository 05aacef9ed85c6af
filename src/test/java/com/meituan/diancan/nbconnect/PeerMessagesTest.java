/*
 * Stands up a local server socket as the peer device, connects the app's LAN client to it, and
 * reads the frames the client writes. connect sets up the client, accepts the link and waits until
 * the channel group holds an active channel to that port; nextFrame then reads frames, skipping
 * heartbeats. Both tests reach the client's channel by the address 127.0.0.1.
 */
package com.meituan.diancan.nbconnect;

import com.meituan.diancan.nbconnect.controller.NBConnect;
import com.meituan.diancan.nbconnect.controller.dispatch.ConnectStateDispatcher;
import com.meituan.diancan.nbconnect.controller.dispatch.MsgHandlerDispatcher;
import com.meituan.diancan.nbconnect.core.BaseDevice;
import com.meituan.diancan.nbconnect.lannet.client.NettyClient;
import com.meituan.diancan.nbconnect.lannet.netty.ChannelGroups;
import com.meituan.diancan.nbconnect.lannet.netty.NettyDevice;

import io.netty.channel.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** What a device that the LAN client connected to receives: the notice of a disconnect, a reply. */
@RunWith(RobolectricTestRunner.class)
public class PeerMessagesTest {

    @Test
    public void disconnectingADeviceSendsItTheNotice() throws Exception {
        // Port 0 lets the system pick a free port and backlog 1 serves the single client;
        // try-with-resources closes the socket and the stream after each test.
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             DataInputStream in = connect(peer)) {
            BaseDevice device = new BaseDevice();
            device.setRemoteAddress("127.0.0.1");
            NettyClient.getInstance().disConnect(device);
            assertEquals("-1 主设备主动断开了连接", nextFrame(in));
        }
    }

    @Test
    public void aReplyReachesTheDevice() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             DataInputStream in = connect(peer)) {
            // The channel is found by remote address, the same lookup connect waited on.
            new NettyDevice(ChannelGroups.getChannelByRemote("127.0.0.1")).reply(1001, "已收到");
            assertEquals("1001 已收到", nextFrame(in));
        }
    }

    /** Connects the app's LAN client to the peer and returns what the peer reads of the link. */
    private static DataInputStream connect(ServerSocket peer) throws Exception {
        // Config and both listeners are set on the shared client singleton before connecting, so
        // this connection uses the app's dispatchers.
        NettyClient.getInstance().setConfig(NBConnect.getInstance().getConfig());
        NettyClient.getInstance().setOnConnectStateListener(ConnectStateDispatcher.getInstance());
        NettyClient.getInstance().setOnMsgHandlerListener(MsgHandlerDispatcher.getInstance());
        NettyClient.getInstance().connect("127.0.0.1", peer.getLocalPort());
        // accept waits at most 10 s for the client; reads on the link time out after 5 s, which
        // nextFrame turns into null.
        peer.setSoTimeout(10000);
        Socket link = peer.accept();
        link.setSoTimeout(5000);
        // An accepted socket does not yet mean the client has registered its channel: this polls
        // 101 times with 50 ms sleeps, about 5 s, before failing.
        for (int i = 0; !linked(peer.getLocalPort()); i++) {
            if (i > 100) {
                throw new AssertionError("the client's channel is not registered");
            }
            Thread.sleep(50);
        }
        return new DataInputStream(link.getInputStream());
    }

    private static boolean linked(int port) {
        Channel channel = ChannelGroups.getChannelByRemote("127.0.0.1");
        // The port check makes sure this is the channel to this peer and not another channel to
        // the same address.
        return channel != null && channel.isActive() && ((InetSocketAddress) channel.remoteAddress()).getPort() == port;
    }

    /** The next frame other than a heartbeat, as "code body", or null when the link ends or stays silent. */
    private static String nextFrame(DataInputStream in) {
        try {
            while (true) {
                // Two leading ints are skipped, then come the code and the body length; for
                // example code 1001 with a 9-byte UTF-8 body gives "1001 已收到".
                in.readInt();
                in.readInt();
                int code = in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                // Code 0 frames are heartbeats and are skipped; the loop reads on until a nonzero
                // code arrives.
                if (code != 0) {
                    return code + " " + new String(body, StandardCharsets.UTF_8);
                }
            }
        } catch (IOException endOrSilence) {
            // End of stream and the 5 s read timeout both surface as IOException, so either
            // returns null and the caller's equality check fails.
            return null;
        }
    }
}
