/*
 * Static helpers for the LAN client: a header map of common request parameters, and the conversion
 * of sync message data into API1Data.
 */
package com.dianping.horai.utils.lannet.business;

import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.utils.lannet.data.Message;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 局域网工具
 */

public class LanNetUtils {
    /**
     * 客户端请求需要的公参
     */
    public static HashMap getCommonHeader() {
        HashMap<String, String> header = new HashMap<>();
        // The version, imei and name values are fixed strings; only shopId comes from the running
        // app.
        header.put("versionCode", "1");
        header.put("versionName", "2.0.3");
        header.put("imei", "imei");
        header.put("shopId", String.valueOf(CommonUtilsKt.getShopId()));
        return header;
    }

    /**
     * For codes 96 to 99, Gson maps the message data onto API1Data. Any other code, a null msg or
     * a parse failure returns the empty instance made on the line above, with every field null, so
     * the caller never gets an exception.
     */
    public static  API1Data parseApiDada(Message msg) {
        Gson gson = new Gson();
        API1Data api1Data = new API1Data();
        try{
            if (msg.getCode() == CodeConstants.CODE_SYCN_ALL_DATA || msg.getCode() == CodeConstants.CODE_SYCN_QUEUE_DATA
                    || msg.getCode() == CodeConstants.CODE_SYCN_BROADCAST_DATA || msg.getCode() == CodeConstants.CODE_SYCN_CUSTOMVOICE_DATA) {
                api1Data = gson.fromJson(msg.getData(), API1Data.class);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return api1Data;
    }
}
