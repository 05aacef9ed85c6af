/*
 * Answers LAN discovery requests over UDP multicast. One shared server joins a multicast group,
 * and a background thread reads each datagram and checks its header. It hands the parsed request
 * to the registered IReciv listener and, when the request asks for the function this server
 * advertises, replies to the sender with the packed device data and the same sequence number.
 * getInstance builds the socket through the constructor, start launches the receive thread, stop
 * ends the loop, and close releases the socket, the Wi-Fi multicast lock and the shared instance.
 * A separate per-IP counter limits how often one address may be auto-connected.
 */
package com.dianping.horai.utils.broadcast;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.horai.base.utils.broadcast.DeviceData;
import com.dianping.horai.base.utils.broadcast.RequestSearchData;
import com.dianping.horai.base.utils.broadcast.ServerConfig;
import com.dianping.horai.base.utils.broadcast.Utils;
import com.dianping.horai.initapplication.HoraiInitApp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.HashMap;

public class BroadCastServer {
	private volatile boolean mOpenFlag = false;
	/**
	 * Size of the receive buffer in run, so a datagram longer than 1024 bytes is truncated to this
	 * length.
	 */
	private static int mUserDataMaxLen = 1024;
	private static BroadCastServer instance;
	/**
	 * 自动连接次数统计,key是IP地址
	 */
	private HashMap<String, Integer> autoConnectMap = new HashMap<>();
	/**
	 * Upper bound used by canAutoConnect: one IP gets at most this many true answers.
	 */
	private static final int MAX_AUTO_CONNECT_TIME = 20;

	/**
	 * When the constructor could not open the socket, the half-built server is returned without
	 * being cached and its lock is released. The next call therefore tries to build the socket
	 * again instead of reusing a dead server.
	 */
	public static BroadCastServer getInstance() {
		if (instance == null) {
			BroadCastServer server = new BroadCastServer();
			if (server.sock == null) {
				if (server.multicastLock != null) {
					server.multicastLock.release();
					server.multicastLock = null;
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
	 * The first call for an IP stores 1, and each later call adds one while the count is below 20.
	 * Calls 1 to 20 for one address return true, and the 21st and later return false until
	 * clearAutoConnect or close empties the map. A null or empty IP always returns false.
	 */
	public boolean canAutoConnect(String ip) {
		boolean isAutoConnecte = true;
		try {
			if (!TextUtils.isEmpty(ip)) {
				if (autoConnectMap.containsKey(ip)) {
					int autoConnectTime = autoConnectMap.get(ip);
					if (autoConnectTime < MAX_AUTO_CONNECT_TIME) {
						autoConnectMap.put(ip, ++autoConnectTime);
					} else {
						isAutoConnecte = false;
					}
				} else {
					autoConnectMap.put(ip, 1);
				}
			} else {
				isAutoConnecte = false;
			}
		} catch (Exception e) {
		}
		return isAutoConnecte;
	}

	/**
	 * Function 0 is registered as the one this server answers to, and function 1 is put in the
	 * device data it sends back. The Wi-Fi multicast lock is taken before the socket opens so
	 * Android delivers multicast packets. Any IOException tears everything down through close,
	 * leaving sock null for getInstance to detect.
	 */
	private BroadCastServer() {
		// 初始化设备信息,创建组播socket并监听端口
		ServerConfig.setFunc(0);
		DeviceData deviceData = new DeviceData();
		deviceData.setDevId("device");
		deviceData.setFunc(1);
		deviceData.setServiceName("tvFindServer");
		deviceData.setPkgName("com.meituan.horai");
		ServerConfig.setDeviceData(deviceData);
		try {
			WifiManager wm = (WifiManager) HoraiInitApp.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				multicastLock = wm.createMulticastLock("multicast.test");
				multicastLock.acquire();
			}
			sock = new MulticastSocket(7839);
			multicastInet = InetAddress.getByName("225.0.0.2");
			sock.joinGroup(multicastInet);
			// The argument means disable loopback, so false asks for local loopback to stay on.
			sock.setLoopbackMode(false);
		} catch (IOException ioe) {
			this.close();
		}
	}

	/**
	 * Stopping first clears the flag and drops any previous thread before a fresh Server thread
	 * starts.
	 */
	public void start() {
		this.stop();
		serverThread = new Thread(new Server());
		serverThread.start();
	}

	private void onReceiveSearchReq(RequestSearchData requestSearchData) {
		if (iReciv != null) {
			iReciv.nReceiveSearchReq(requestSearchData);
		}
	}

	/**
	 * 停止接收
	 */
	public void stop() {
		// The receive loop checks this flag only between datagrams, so it ends after the current
		// receive returns or throws.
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
	 * 停止监听,关闭socket
	 */
	public void close() {
		// 清除自动连接记录
		this.clearAutoConnect();
		this.stop();
		if (sock != null) {
			try {
				sock.leaveGroup(multicastInet);
				if (multicastLock != null) {
					multicastLock.release();
					multicastLock = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					sock.close();
					sock = null;
					multicastInet = null;
				} catch (Exception e) {
				}
			}

		}
		// Dropping the shared instance makes the next getInstance build a new socket.
		instance = null;
	}

	private Thread serverThread;

	public void setIReciv(IReciv listener) {
		this.iReciv = listener;
	}

	private class Server implements Runnable {
		private int curSeq = 0;

		/**
		 * Accepts only datagrams of at least six bytes whose first byte is 36 and second is 1,
		 * followed by a four-byte non-negative sequence number that curSeq keeps for the reply.
		 * The rest is user data: for a 20-byte datagram at offset 0, bytes 2 to 5 hold the
		 * sequence and 14 bytes go to parseRequestUserData. The listener hears every request that
		 * gets this far, but true is returned only when its requested function equals
		 * ServerConfig's function.
		 */
		private boolean verifySearchReq(DatagramPacket pack) {
			if (pack.getLength() >= 6) {
				byte[] tmp = pack.getData();
				int offset = pack.getOffset();
				if (tmp[offset++] != 36) {
					printLog("return false");
				} else if (tmp[offset++] != 1) {
					printLog("return false");
				} else {
					int seq = Utils.bytesToInt(tmp, offset);
					if (seq >= 0) {
						offset = offset + 4;
						printLog("receive seq:" + seq);
						curSeq = seq;
						if (mUserDataMaxLen == 0 && offset == tmp.length) {
							return true;
						}
						byte[] userData = new byte[pack.getLength() - offset];
						System.arraycopy(tmp, offset, userData, 0, userData.length);
						RequestSearchData requestSearchData = RequestSearchData.parseRequestUserData(userData);
						String ip = (pack.getAddress()).getHostAddress();
						int port = pack.getPort();
						requestSearchData.setIp(ip);
						requestSearchData.setPort(port);
						printLog("receive requestSearchData:" + requestSearchData.toString());
						onReceiveSearchReq(requestSearchData);
						if (requestSearchData.getAskFunc() == ServerConfig.getFunc()) {
							return true;
						}
					}
				}

			}
			return false;
		}

		@Override
		public void run() {
			// One packet and buffer are reused for every receive, so each datagram overwrites the
			// previous one.
			byte[] buf = new byte[mUserDataMaxLen];
			DatagramPacket recePack = new DatagramPacket(buf, buf.length);
			if (sock == null || sock.isClosed()) {
				return;
			}
			mOpenFlag = true;
			while (mOpenFlag) {
				try {
					printLog("server before receive");
					sock.receive(recePack);
					printLog("server after receive");
					// The reply carries curSeq and type byte 2 and goes to the request's source
					// address and port. A null from either packing step, or any exception
					// (including the one raised when close shuts the socket), ends the loop.
					if (verifySearchReq(recePack)) {
						byte[] userData = DeviceData.packDeviceData(ServerConfig.getDeviceData());
						if (userData != null) {
							byte[] send = Utils.packData(curSeq, (byte) 2, userData);
							if (send != null) {
								printLog("send response,seq:" + curSeq + "," + "userdata:" + ServerConfig.getDeviceData().toString());
								DatagramPacket pack = new DatagramPacket(
										send,
										send.length,
										recePack.getAddress(),
										recePack.getPort()
								);
								sock.send(pack);
							} else {
								break;
							}
						} else {
							break;
						}
					}
				} catch (Exception e) {
					printLog(e.toString());
					break;
				}
			}
		}
	}


	private void printLog(String value) {
		Log.e(BroadCastServer.class.getSimpleName(), "value=" + value);
	}

	private IReciv iReciv;

	public interface IReciv {
		void nReceiveSearchReq(RequestSearchData lightQueryBody);
	}

	private MulticastSocket sock;
	private WifiManager.MulticastLock multicastLock;
	private InetAddress multicastInet;
}
