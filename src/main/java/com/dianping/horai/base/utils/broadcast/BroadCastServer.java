/*
 * Answers device discovery requests sent to a UDP multicast group on the local network. The
 * constructor registers this device's description in ServerConfig, takes a Wi-Fi multicast lock
 * and joins the group. start then runs a background loop that checks each packet's header and
 * sequence number and passes the parsed request to the listener. When the request asks for this
 * device's function, the loop sends the packed device data back to the sender. A separate per-IP
 * counter limits how many times a caller may auto-connect to one address.
 */
package com.dianping.horai.base.utils.broadcast;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.base.initapplication.AppContext;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.HashMap;

/**
 * 类名称 : BroadCastServer <br>
 */

public class BroadCastServer {

    public interface IReciv {
        void nReceiveSearchReq(RequestSearchData data);
    }

    /**
     * Number of successful canAutoConnect calls allowed per IP before it starts returning false.
     */
    private static final int MAX_AUTO_CONNECT_TIME = 20;
    private HashMap<String, Integer> autoConnectMap = new HashMap<>();//key = ip ,value: count
    private static BroadCastServer instance = null;

    /**
     * If the socket could not be opened, the held multicast lock is released and the unusable
     * server is returned without being cached, so the next call tries to set up again.
     */
    public static BroadCastServer getInstance() {
        if (instance == null) {
            BroadCastServer server = new BroadCastServer();
            if (server.sock == null) {
                if (server.multiLock != null) {
                    server.multiLock.release();
                    server.multiLock = null;
                }
                return server;
            }
            instance = server;
        }
        return instance;
    }

    public void clearAutoConnect() {
        autoConnectMap.clear();
    }

    /**
     * Counts calls per IP: the first stores 1, later ones add 1 while the count is below 20.
     * Traced: calls 1 to 20 return true and leave the count at 20, and call 21 and later return
     * false until clearAutoConnect. An empty IP is always refused.
     */
    public boolean canAutoConnect(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        boolean canConnect = true;
        try {
            if (autoConnectMap.containsKey(ip)) {
                int value = autoConnectMap.get(ip);
                if (value < MAX_AUTO_CONNECT_TIME) {
                    autoConnectMap.put(ip, value + 1);
                } else {
                    canConnect = false;
                }
            } else {
                autoConnectMap.put(ip, 1);
            }

        } catch (Exception e) {
        }
        return canConnect;

    }

    /**
     * Size of the receive buffer, so longer datagrams are cut to this many bytes.
     */
    private static int mUserDataMaxLen = 1024;

    private Thread serverThread;
    private MulticastSocket sock = null;
    private InetAddress multiInet = null;

    /**
     * Volatile because stop and close clear it from other threads while the server thread reads it
     * in its loop.
     */
    private volatile boolean mOpenFlag = false;
    private IReciv iReciv;
    private WifiManager.MulticastLock multiLock;

    private BroadCastServer() {

        // Registers this device in ServerConfig with function 0 for matching requests and device
        // data announcing function 1, which verifySearchReq and the reply code read later.
        ServerConfig.setFunc(0);
        DeviceData data = new DeviceData();
        data.setDevId("device");
        data.setFunc(1);
        data.setServiceName("tvFindServer");
        data.setPkgName("com.meituan.horai");

        ServerConfig.setDeviceData(data);

        try {
            WifiManager wMgr = (WifiManager) AppContext.application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wMgr != null) {
                multiLock = wMgr.createMulticastLock("multicast.test");
                // Without the multicast lock, Wi-Fi may drop incoming multicast packets.
                multiLock.acquire();
            }
            sock = new MulticastSocket(7839);
            multiInet = InetAddress.getByName("225.0.0.2");
            sock.joinGroup(multiInet);
            // The argument means "disable", so passing false keeps loopback of sent packets
            // enabled.
            sock.setLoopbackMode(false);
        } catch (IOException e) {
            // Any setup failure closes what was opened; a null sock then tells getInstance not to
            // cache this object.
            close();
        }

    }

    public void start() {
        // Ends any running loop first so only one thread reads the socket.
        stop();
        serverThread = new Thread(new Server());
        serverThread.start();
    }

    private void onReceiveSearchReq(RequestSearchData data) {
        if (iReciv != null) {
            iReciv.nReceiveSearchReq(data);
        }
    }

    public void stop() {
        // The loop reads this flag only between packets; a thread blocked in receive ends on the
        // next packet or when close shuts the socket and receive throws.
        mOpenFlag = false;
        if (serverThread != null) {
            try {
                serverThread.interrupt();
                serverThread = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears the counters, stops the loop, leaves the group, releases the lock and closes the
     * socket; clearing instance makes the next getInstance build a new server.
     */
    public void close() {
        clearAutoConnect();
        stop();
        if (sock != null) {
            try {
                sock.leaveGroup(multiInet);
                if (multiLock != null) {
                    multiLock.release();
                    multiLock = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    sock.close();
                    sock = null;
                    multiInet = null;
                } catch (Exception e) {
                }

            }
        }
        instance = null;
    }

    public void setIReciv(IReciv iReciv) {
        this.iReciv = iReciv;
    }

    private class Server implements Runnable {

        /**
         * Sequence number of the last accepted request; run echoes it in the reply, so
         * verifySearchReq must set it before the reply is built.
         */
        private int curSeq = 0;

        private boolean verifySearchReq(DatagramPacket recvPack) {
            // The minimum of six bytes is two header bytes plus the four-byte sequence number.
            if (recvPack.getLength() < 6) {
                return false;
            }

            byte[] dataByte = recvPack.getData();

            int offset = recvPack.getOffset();

            // The first byte must equal 36 and the second 1; any other value rejects the packet.
            if (dataByte[offset++] != 36) {
                printLog("return false");
                return false;
            }
            if (dataByte[offset++] != 1) {
                printLog("return false");
                return false;
            }

            //解析seq
            int seq = Utils.bytesToInt(dataByte, offset);
            // Negative sequence numbers are rejected before curSeq is updated.
            if (seq < 0)
                return false;
            offset += 4;
            printLog("receive seq:" + seq);
            curSeq = seq;

            if (mUserDataMaxLen == 0 && offset == dataByte.length) {
                return true;
            }

            // The bytes after the header and sequence number are parsed as the request payload.
            byte[] data = new byte[recvPack.getLength() - offset];
            System.arraycopy(dataByte, offset, data, 0, data.length);
            RequestSearchData requestData = RequestSearchData.parseRequestUserData(data);
            String ip = recvPack.getAddress().getHostAddress();
            int port = recvPack.getPort();
            requestData.setIp(ip);
            requestData.setPort(port);
            printLog("receive requestSearchData:" + requestData.toString());
            // The listener is called for every parsed request, even those whose asked function
            // does not match and get no reply.
            onReceiveSearchReq(requestData);
            // A reply is sent only when the requested function equals the value set in
            // ServerConfig.
            return requestData.getAskFunc() == ServerConfig.getFunc();
        }


        @Override
        public void run() {
            byte[] bytesRecv = new byte[mUserDataMaxLen];
            DatagramPacket recvPack = new DatagramPacket(bytesRecv, bytesRecv.length);
            // The loop runs only on an open socket; otherwise the thread ends at once and
            // mOpenFlag stays false.
            if (sock != null && !sock.isClosed()) {
                mOpenFlag = true;
                while (mOpenFlag) {
                    try {
                        printLog("server before receive");
                        sock.receive(recvPack);
                        printLog("server after receive");
                        if (verifySearchReq(recvPack)) {
                            byte[] data = DeviceData.packDeviceData(ServerConfig.getDeviceData());
                            if (data == null) {
                                // A null packed result ends the thread, not just this packet, so
                                // no later requests are answered.
                                return;
                            }
                            // Wraps the device data with the request's sequence number and message
                            // type 2, so the asker can match the reply.
                            byte[] userData = Utils.packData(curSeq, (byte) 2, data);
                            if (userData == null) {
                                return;
                            }
                            printLog("send response,seq:" + curSeq + ",userdata:" + ServerConfig.getDeviceData().toString());
                            DatagramPacket sendPack = new DatagramPacket(userData, userData.length, recvPack.getAddress(),
                                    recvPack.getPort());
                            sock.send(sendPack);
                        }
                    } catch (Exception e) {
                        printLog(e.toString());
                        // Any exception, including the one from a closed socket, stops the loop
                        // and the thread.
                        break;
                    }
                }
            }

        }

    }

    private void printLog(String content) {
        // Logs at error level under the class name, with the text prefixed by "value=".
        Log.e(BroadCastServer.class.getSimpleName(), "value=" + content);
    }
}
