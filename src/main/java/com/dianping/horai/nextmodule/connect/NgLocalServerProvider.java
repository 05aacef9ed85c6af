/*
 * Builds the base URL of the local server. It uses the IP given to the constructor, falls back to
 * LocalServerUtil's IP when that is empty, then falls back to loopback, and always uses plain HTTP
 * on port 3028.
 */
package com.dianping.horai.nextmodule.connect;

import android.text.TextUtils;

import com.dianping.horai.nextmodule.util.LocalServerUtil;

public class NgLocalServerProvider extends BaseLocalServerProvider {

    private static final String LS_PREFIX = "http://";
    private static final int NG_LS_PORT = 3028;

    private String ip;

    public NgLocalServerProvider(String ip) {
        this.ip = ip;
    }

    @Override
    public String getHost() {
        String hostIp = this.ip;
        if (TextUtils.isEmpty(hostIp)) {
            hostIp = LocalServerUtil.getLocalServerIP();
        }

        if (TextUtils.isEmpty(hostIp)) {
            hostIp = "127.0.0.1";
        }

        return LS_PREFIX + hostIp + ":" + NG_LS_PORT;
    }
}
