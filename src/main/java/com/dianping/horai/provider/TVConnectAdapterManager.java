/*
 * Merges the older socket TV list from TVConnectManager with the newer device list from
 * TVDeviceConnectManager into one map of TVInfo, and routes each connect to both. getList is
 * rebuilt on every call, so getSize costs a full merge.
 */
package com.dianping.horai.provider;

import android.text.TextUtils;

import com.dianping.horai.old.TVConnectInfo;
import com.dianping.horai.old.tvconnect.TVConnectManager;

import java.util.HashMap;
import java.util.Map;

/*
兼容以前旧版本的和现在的新版本管理类
*/
public class TVConnectAdapterManager implements ITVConnect {


    private static TVConnectAdapterManager instance;

    /**
     * Lazily creates one shared instance; the class lock keeps two threads from each creating one.
     */
    public static TVConnectAdapterManager getInstance() {
        synchronized (TVConnectAdapterManager.class) {
            if (instance == null) {
                instance = new TVConnectAdapterManager();
            }
        }
        return instance;
    }

    @Override
    public void connect(String ipAdress) {
        // Starts a new-style connection and also registers the address as a type-0 old TV.
        // Clearing its disconnect flag stops that entry from being skipped, and then shop info is
        // sent the old way.
        TVDeviceConnectManager.getInstance().connect(ipAdress);
        TVConnectInfo tvConnectInfo = TVConnectManager.getInstance().updateOrInsert(ipAdress, 0);
        tvConnectInfo.setDoDisConnect(false);
        TVConnectManager.getInstance().sendShopInfo(tvConnectInfo);
    }

    @Override
    public void disconnect() {

    }

    @Override
    public int getSize() {
        return getList().size();
    }

    @Override
    public Map<String, TVInfo> getList() {
        Map<String, TVInfo> temps = new HashMap<>();
        Map<String, TVInfo> result = new HashMap<>();

        Map<String, TVConnectInfo> connectInfoMap = TVConnectManager.getInstance().getTvConnectInfos();
        for (Map.Entry<String, TVConnectInfo> entry : connectInfoMap.entrySet()) {
            TVInfo tvInfo = new TVInfo();
            tvInfo.setTvConnectInfo(entry.getValue());
            // Old TVs get type 1 and are keyed by their address.
            tvInfo.setType(1);
            temps.put(entry.getValue().getAddress(), tvInfo);
        }

        result.putAll(temps);

        Map<String, TVDeviceInfo> deviceInfoMap = TVDeviceConnectManager.getInstance().getDevices();
        for (Map.Entry<String, TVDeviceInfo> entry : deviceInfoMap.entrySet()) {
            String ip = entry.getValue().getDeviceInfo().getRemoteAddress();
            if (!TextUtils.isEmpty(ip) && temps.containsKey(ip)) {
                if (temps.get(ip) != null && !temps.get(ip).tvConnectInfo.isConnected()) {
                    result.remove(ip);
                } else {
                    continue;
                }
            }
            TVInfo tvInfo = new TVInfo();
            tvInfo.setDeviceInfo(entry.getValue());
            // Devices are keyed by uuid, not by IP. Any device with an empty or unmatched address
            // is always added.
            result.put(entry.getValue().getUuid(), tvInfo);
        }


        return result;
    }
}
