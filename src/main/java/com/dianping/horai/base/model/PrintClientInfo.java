/*
 * Flat payload for printing one queue ticket. It holds table data (QR URL, queue number, times,
 * people-count text and layout), printer settings (device type, paper width, printer type,
 * bluetooth brand), the promotions to print, and order fields such as flag, num, waitNum, remark
 * and people count. promotionMap starts as an empty ArrayList and templateVersion starts at 1.
 */
package com.dianping.horai.base.model;

import java.util.ArrayList;
import java.util.Map;

public class PrintClientInfo {
    public TableInfo tableInfo;
    public PrinterConfig printerConfig;
    public ArrayList<PromotionInfo> promotionMap = new ArrayList<>();
    /**
     * isSwitchOpen and isShowPromotion are ints, not booleans, so they hold numeric flag values.
     */
    public int isSwitchOpen;
    public int isShowPromotion;
    public boolean isNetwork;
    public boolean rePrint;
    public int rePrintCount;
    public int templateVersion = 1;
    public int versionCode;
    public String printTime;
    public String flag;
    public int num;
    public int waitNum;
    public String orderRemark;
    public int useWxPublic;    //是否使用微信公众号
    public String tableTypeName;  //Table类型
    public int peopleCount;    //人数
    public Map<String,String> imageMap;

    public static class TableInfo {
        public String qrCodeUrl;
        public String queueNum;
        public String takeNumTime;
        public String periodTime;

        public String peopleCountPrefix;
        public String peopleCountAlign;
        public String peopleCountStr;

    }

    public static class PrinterConfig {
        public String deviceType;
        public int printPaperWidth;
        public String printerType;
        public int bluetoothPrinterBrand;
    }
}
