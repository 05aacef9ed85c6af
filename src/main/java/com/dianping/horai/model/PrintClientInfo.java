/*
 * Plain data bag for one print job. It holds print timing, counts and flags at the top level,
 * queue and table details in TableInfo, printer settings in PrinterConfig, and a list of
 * PromotionInfo entries. It has no behaviour; values are filled in and read by other code.
 */
package com.dianping.horai.model;

import java.util.ArrayList;
import java.util.Map;

public class PrintClientInfo {
    //打印时间
    public String printTime;
    public String flag;
    public int num;
    public int versionCode;
    public boolean rePrint;
    public Map<String, String> imageMap;
    //模板版本
    public int templateVersion = 1;
    public String orderRemark;
    public String tableTypeName;
    public int peopleCount;
    public int waitNum;
    public int useWxPublic;
    public int rePrintCount;
    public PrinterConfig printerConfig;
    public TableInfo tableInfo;
    //促销信息
    public ArrayList<PromotionInfo> promotionMap = new ArrayList<>();
    public int isSwitchOpen;
    public int isShowPromotion;

    /**
     * Queue and table text for the printout; every field is a String and defaults to null.
     */
    public static class TableInfo {
        public String queueNum;
        public String qrCodeUrl;
        public String takeNumTime;
        public String peopleCountStr;
        public String peopleCountPrefix;
        public String peopleCountAlign;


    }

    /**
     * Printer settings; the type fields are strings and the brand and paper width are ints that
     * default to 0.
     */
    public static class PrinterConfig {
        public String printerType;
        public String deviceType;
        public int bluetoothPrinterBrand;
        public int printPaperWidth;
    }
}
