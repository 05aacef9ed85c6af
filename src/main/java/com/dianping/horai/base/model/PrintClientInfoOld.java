/*
 * Print payload that wraps the queue data in a PrintInfo instead of the flat order fields. Its
 * nested TableInfo and PrinterConfig have the same fields as those in PrintClientInfo, but they
 * are separate types, so values cannot be assigned across them. promotionMap starts empty and
 * templateVersion starts at 1.
 */
package com.dianping.horai.base.model;

import java.util.ArrayList;

public class PrintClientInfoOld {
    public PrintInfo printInfo;
    public TableInfo tableInfo;
    public PrinterConfig printerConfig;
    public ArrayList<PromotionInfo> promotionMap=new ArrayList<>();
    public boolean isNetwork;
    public int templateVersion=1;
    public int versionCode;
    public String printTime;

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
