/*
 * Holds two lists of hint strings, large and small, which are either passed in directly or parsed
 * from a JSON string.
 */
package com.dianping.horai.model;

import com.dianping.horai.utils.CommonUtilsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintQrcodeConfig {

    public String[] qrcodeRightLargeHints;
    public String[] qrcodeRightSmallHints;

    public PrintQrcodeConfig(String[] qrcodeRightLargeHints, String[] qrcodeRightSmallHints){
        this.qrcodeRightLargeHints = qrcodeRightLargeHints;
        this.qrcodeRightSmallHints = qrcodeRightSmallHints;
    }

    /**
     * Reads data.shopConfigDetail.qrCodeSwitchDetail and copies its two string arrays;
     * {"shopConfigDetail":{"qrCodeSwitchDetail":{"qrcodeRightLargeHints":["a"],"qrcodeRightSmallHints":[]}}}
     * gives large ["a"] and small [].
     */
    public PrintQrcodeConfig(String data){
        try {
            JSONObject object = new JSONObject(data);
            JSONObject shopConfigDetail = object.getJSONObject("shopConfigDetail");
            JSONObject qrCodeSwitchDetail = shopConfigDetail.getJSONObject("qrCodeSwitchDetail");

            JSONArray largeHints = qrCodeSwitchDetail.getJSONArray("qrcodeRightLargeHints");
            qrcodeRightLargeHints = new String[largeHints.length()];
            for (int i = 0; i < largeHints.length(); i++) {
                qrcodeRightLargeHints[i] = largeHints.getString(i);
            }

            JSONArray smallHints = qrCodeSwitchDetail.getJSONArray("qrcodeRightSmallHints");
            qrcodeRightSmallHints = new String[smallHints.length()];
            for (int i = 0; i < smallHints.length(); i++) {
                qrcodeRightSmallHints[i] = smallHints.getString(i);
            }


        } catch (JSONException e) {
            // Any JSONException, such as bad syntax or a missing or mistyped key, empties both
            // arrays, even a large array already filled, so a returning constructor always leaves
            // both non-null.
            qrcodeRightLargeHints = new String[0];
            qrcodeRightSmallHints = new String[0];
            CommonUtilsKt.sendNovaCodeLog(PrintQrcodeConfig.class, "qrcode hint 解析失败", data);
            e.printStackTrace();
        }

    }
}
