/*
 * Works out the device's local IPv4 address. It tries the Wi-Fi client address first, then a
 * hotspot address from the "wlan" network interfaces, then a value learned by a background ping,
 * and otherwise falls back to a library helper or a fixed literal. It also reports network
 * availability from SyncManager's status. localApIpAddr is the only shared state: the ping thread
 * fills it, and later hotspot lookups return it.
 */
package com.dianping.horai.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.dianping.horai.SyncManager;
import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.model.PingResult;
import com.sankuai.common.utils.NetWorkUtils;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtils {

    /**
     * Stays empty until the background ping in getWifiApIpAddress succeeds or falls back to
     * pingIP. Once it is non-empty, later calls return it without pinging again.
     */
    private static String localApIpAddr = "";
    private static String pingIP = "192.168.43.158";

    public static boolean isNetworkAvailable() {
        return SyncManager.INSTANCE.getNetworkStatus() == SyncManager.INSTANCE.getNETWORK_AVAILABLE();
    }

    /**
     * A WifiInfo address of 0 means there is no client address, so the hotspot path is tried.
     * Without a WifiManager, the library helper answers directly.
     */
    public static String getlocalip() {
        WifiManager wifiManager = (WifiManager) HoraiInitApp.getApplication().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        String ip;
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            if (ipAddress == 0) {
                ip = getHotPotIp(wifiManager);
            } else {
                // WifiInfo gives the address with the first octet in the lowest byte, so the value
                // 0x04030201 prints as 1.2.3.4.
                ip = (ipAddress & 0xFF) + "." +
                        ((ipAddress >> 8) & 0xFF) + "." +
                        ((ipAddress >> 16) & 0xFF) + "." +
                        (ipAddress >> 24 & 0xFF);
            }
        } else {
            ip = NetWorkUtils.getIPAddress();
        }
        return ip;
    }


    private static String getHotPotIp(WifiManager wifiManager) {
        if (wifiManager == null) {
            return NetWorkUtils.getIPAddress();
        }
        try {

            // The hotspot state is read reflectively. A failed lookup or call, or any state other
            // than 13, falls back to the library helper.
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int state = (int) method.invoke(wifiManager);
            // 13: 热点已开启
            if (state == 13) {
                return getWifiApIpAddress();
            }
        } catch (Throwable localThrowable) {
        }
        return NetWorkUtils.getIPAddress();
    }

    private static String getWifiApIpAddress() {
        try {
            // Returns the first non-loopback 4-byte (IPv4) address found on an interface whose
            // name contains "wlan".
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();

                if (!intf.getName().contains("wlan")) {//wifi 区域网络
                    continue;
                }

                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {

                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();

                    if ((!inetAddress.isLoopbackAddress()) && (inetAddress.getAddress().length == 4)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        // Once the ping thread has stored a value, it is returned here instead of starting another
        // ping.
        if (!TextUtils.isEmpty(localApIpAddr)) {
            return localApIpAddr;
        }
        // The ping runs on a new thread, so this call never sees its result. Until the cache is
        // filled, each call that reaches this point starts another ping.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PingResult result = PingUtils.ping(pingIP);
                    String info = result.getInfo();
                    // Removes the target address from the ping output so the pattern below does
                    // not just match the address that was pinged.
                    info = info.replace(pingIP, "");
                    String regEx = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(info);
                    if (m.find()) {
                        localApIpAddr = m.group();
                    }
                    // If no other IPv4 address appears in the output, the pinged address itself is
                    // cached.
                    if (TextUtils.isEmpty(localApIpAddr)) {
                        localApIpAddr = pingIP;
                    }
                } catch (Exception e) {

                }

            }
        }).start();
        // This call returns a fixed literal while the background ping, at best, fills the cache
        // for later calls.
        return "192.168.43.1";
    }
}
