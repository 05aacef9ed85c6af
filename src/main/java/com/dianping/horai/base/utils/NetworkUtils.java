/*
 * Reads Wi-Fi state from the system services. It reports whether Wi-Fi is connected and, when it
 * is, the signal strength.
 */
package com.dianping.horai.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dianping.horai.base.initapplication.AppContext;

public class NetworkUtils {
  /**
   * When connected it returns the RSSI in dBm, which is normally negative. Otherwise it returns 1
   * when Wi-Fi is not connected and 2 when there is no WifiManager, so these positive values stand
   * apart from a real reading.
   */
  public static int getWifiRssi() {
    WifiManager wifiManager =
        (WifiManager) AppContext.application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if (wifiManager != null) {
      // The connection info is fetched before the connection check, but it is only read when Wi-Fi
      // is connected.
      WifiInfo info = wifiManager.getConnectionInfo();
      if (isWifiConnected()) {
        return info.getRssi();
      }
      return 1;
    }
    return 2;
  }

  /**
   * Returns false when the ConnectivityManager or the Wi-Fi NetworkInfo is null, as well as when
   * the network is not connected.
   */
  public static boolean isWifiConnected() {
    // 获取网络状态，没有网络情况静默处理
    ConnectivityManager connectMgr =
        (ConnectivityManager) CommonUtilsKt.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectMgr != null) {
      NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      if (wifiInfo != null && wifiInfo.isConnected()) {
        return true;
      }
    }
    return false;
  }
}
