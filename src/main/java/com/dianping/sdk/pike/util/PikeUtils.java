/*
 * Static helpers for the Pike client: they make request ids from one shared counter, return the
 * tunnel config, turn load-balancer IP models into socket addresses, read a timestamp and test the
 * app's debuggable flag.
 */
package com.dianping.sdk.pike.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.dianping.nvlbservice.IPModel;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.utils.Utils;
import com.dianping.sdk.pike.PikeCoreConfig;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class PikeUtils {

    /**
     * The counter starts at a random value seeded from nanoTime and is shared by all callers, so
     * atomic increments give each concurrent call its own value.
     */
    private static final AtomicInteger sReqId = new AtomicInteger(new Random(System.nanoTime()).nextInt());

    public static String generatePikeRequestId(){
        // The mask keeps the low 28 bits, so ids are non-negative; a masked zero is skipped, e.g.
        // counter 0x10000000 masks to 0, so the next value 0x10000001 yields "1".
        int i = (sReqId.getAndIncrement()) & 0xfffffff;
        return Integer.toString( i == 0 ? (sReqId.getAndIncrement()) & 0xfffffff :i);
    }

    public static TunnelConfig generateConfig(){
        return PikeCoreConfig.getTunnelConfig();
    }

    public static List<SocketAddress> transAddress(List<IPModel> list) {
        // In debug mode a "host:port" setting replaces the whole list, split at the last colon; a
        // non-numeric port throws NumberFormatException.
        if (PikeCoreConfig.isDebug() && !TextUtils.isEmpty(PikeCoreConfig.getDebugIpAndPort())) {
            String str = PikeCoreConfig.getDebugIpAndPort();
            int pos = str.lastIndexOf(":");
            return Collections.<SocketAddress>singletonList(new InetSocketAddress(str.substring(0, pos), Integer.parseInt(str.substring(pos + 1))));
        }
        List<SocketAddress> result = new ArrayList<SocketAddress>();
        // Null input yields an empty list rather than null.
        if (list == null) {
            return result;
        }
        for (IPModel ipModel : list) {
            result.add(ipModel.getAddress());
        }
        return result;
    }

    public static long timestamp(){
        return Utils.timestamp();
    }
    
    public static boolean isApkInDebug(Context context) {
        // Any failure while reading the application info is swallowed and reported as not
        // debuggable.
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable e) {
        }
        return false;
    }
}
