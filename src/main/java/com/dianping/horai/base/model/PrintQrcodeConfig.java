/*
 * Holds the two hint-text arrays printed beside the QR code on a ticket. The String constructor
 * reads them from the JSON path shopConfigDetail.qrCodeSwitchDetail. If any JSONException occurs,
 * both arrays become empty and the raw config is logged, so that constructor never leaves the
 * arrays null when parsing fails.
 */
package com.dianping.horai.base.model;

import com.dianping.horai.base.utils.CommonUtilsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 小票机打印二维码配置
 */

public class PrintQrcodeConfig {
    public String[] qrcodeRightLargeHints;
    public String[] qrcodeRightSmallHints;

    /**
     * Stores the given arrays as they are, with no null check.
     */
    public PrintQrcodeConfig(String [] qrcodeRightLargeHints , String [] qrcodeRightSmallHints){
        this.qrcodeRightLargeHints = qrcodeRightLargeHints;
        this.qrcodeRightSmallHints = qrcodeRightSmallHints;
    }
   public PrintQrcodeConfig(String qrcodeSwitchConfig){
       try {
           // getJSONObject and getJSONArray throw JSONException when a key is missing or has
           // another type, which sends control to the catch.
           JSONObject jsonObject = new JSONObject(qrcodeSwitchConfig).getJSONObject("shopConfigDetail").getJSONObject("qrCodeSwitchDetail");
           JSONArray largeHints = jsonObject.getJSONArray("qrcodeRightLargeHints");
           qrcodeRightLargeHints = new String[largeHints.length()];
           for (int i=0; i<largeHints.length(); i++) {
               qrcodeRightLargeHints[i] = largeHints.getString(i);
           }
           JSONArray smallHints = jsonObject.getJSONArray("qrcodeRightSmallHints");
           qrcodeRightSmallHints = new String[smallHints.length()];
           for (int i=0; i<smallHints.length(); i++) {
               qrcodeRightSmallHints[i] = smallHints.getString(i);
           }
       }catch (JSONException e){
           qrcodeRightLargeHints = new String[0];
           qrcodeRightSmallHints = new String[0];
           CommonUtilsKt.sendNovaCodeLog(PrintQrcodeConfig.class, "qrcode hint 解析失败", qrcodeSwitchConfig);
           e.printStackTrace();
       }
   }
}
