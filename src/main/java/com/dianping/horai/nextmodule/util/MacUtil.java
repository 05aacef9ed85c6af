/*
 * Reads the device's Wi-Fi MAC address with one of three strategies chosen by Android SDK level.
 * Below M it uses the WifiManager connection info, from M up to N the first line of
 * /sys/class/net/wlan0/address, and from N on the wlan0 network interface's hardware address. The
 * sysfs and interface strategies return an empty string on any failure. The WifiManager one does
 * the same when the manager is missing or an exception occurs.
 */
package com.dianping.horai.nextmodule.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class MacUtil {

    public static String getMacAddress(Context context) {
        String macAddress = "";

        // The three ranges cover every SDK level, so exactly one branch runs; the last condition
        // is true whenever it is reached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAddress = getMacDefault(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            macAddress = getMacByCatWlan0();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            macAddress = getMacFromHardware();
        }

        return macAddress;
    }

    private static String getMacDefault(Context context) {
        String mac = "";
        try{
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return mac;
            }
            WifiInfo winfo = wifi.getConnectionInfo();
            if (winfo != null) {
                mac = winfo.getMacAddress();
            }
        }catch(Exception e){
            mac = "";
        }

        return mac;
    }

    private static String getMacByCatWlan0() {
        String mac = "";
        try {
            // Runs cat in a child process and takes only the first line of its output, trimmed;
            // with no output the result stays an empty string.
            Process p = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(p.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line;
            while (true) {
                line = input.readLine();
                if (line == null) {
                    break;
                }
                if (line != null) {
                    mac = line.trim();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is examined; without one the loop ends and an
                // empty string is returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                // Each byte becomes two uppercase hex digits plus a colon, so bytes 0x0A, 0x1B
                // give "0A:1B:" before the trailing colon is removed.
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:",b));
                }

                // This is empty only when the hardware address has no bytes; then nothing is
                // trimmed and an empty string is returned.
                if (!TextUtils.isEmpty(res1)) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
