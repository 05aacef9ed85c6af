/*
 * Static helpers for LAN messages: one builds a string header map, the other turns a Message's
 * JSON payload into API1Data.
 */
package com.dianping.horai.old.lannet.business;

import com.dianping.horai.base.model.API1Data;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.utils.lannet.data.Message;
import com.google.gson.Gson;

import java.util.HashMap;

public class LanNetUtils {

    public static HashMap getCommonHeader() {
        HashMap hashMap = new HashMap();
        hashMap.put("versionCode", "1");
        hashMap.put("versionName", "2.0.3");
        hashMap.put("imei", "imei");
        // shopId is read from the app-wide helper on each call; the other three values are fixed
        // strings.
        hashMap.put("shopId", String.valueOf(CommonUtilsKt.getShopId()));
        return hashMap;
    }

    /**
     * Only codes 99, 98, 97 and 96 are parsed; any other code, a null message or JSON that fails
     * to parse returns the empty API1Data from the no-arg constructor, and Gson gives null for
     * null or empty data.
     */
    public static API1Data parseApiDada(Message message) {
        Gson gson = new Gson();
        API1Data api1Data = new API1Data();
        try {
            if (message.getCode() == 99 || message.getCode() == 98
                    || message.getCode() == 97 || message.getCode() == 96) {
                api1Data = gson.fromJson(message.getData(), API1Data.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return api1Data;
    }
}
