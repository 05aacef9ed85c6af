/*
 * Print payload with fields grouped under PrintInfo, PrinterConfig and TableInfo. templateVersion
 * starts at 1 and promotionMap starts as an empty list. Its nested TableInfo and PrinterConfig
 * share field names with those in PrintClientInfo, but they are distinct types, so values cannot
 * be assigned from one class to the other.
 */
package com.dianping.horai.model;

import java.util.ArrayList;

public class PrintClientInfoOld {
    public String printTime;
    public int versionCode;
    public int templateVersion = 1;
    public PrintInfo printInfo;
    public PrinterConfig printerConfig;
    public TableInfo tableInfo;
    public ArrayList<PromotionInfo> promotionMap = new ArrayList<>();


    /**
     * All six fields are Strings that default to null.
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
     * Printer type and device type are strings; brand and paper width are ints defaulting to 0.
     */
    public static class PrinterConfig {

        public String printerType;

        public String deviceType;

        public int bluetoothPrinterBrand;

        public int printPaperWidth;

    }
}
